/*
 * Stand-in for OpenCV's Java library libopencv_java4.so, which the PP-OCR plugin copies and loads
 * before ONNX Runtime. The engine here does its image work in Kotlin and calls nothing in it, so
 * this library only has to load. Built by build/ppocr-assets.sh into the assets folder ppocrV6/opencv.
 */
int opencv_java4_standin = 4;
