#!/system/bin/sh
# Stand-in for the device watchdog binaries runDeathReboot / runDeathReboot86 that
# com.zaldetec.Floating.runDeathReboot copies from the assets to /data/local/tmp and runs
# through CCallJava.exec as: runDeathReboot <package> <1=reboot the device|2=relaunch the app>.
# The build copies this one script to the assets under both names. It returns at once and
# watches in the background: every 30 s it ends when /sdcard/stopRunDeathReboot.txt says YES,
# otherwise, when the app's process is gone, it reboots or relaunches the app.
if [ "$3" != "loop" ]; then
	"$0" "$1" "$2" loop </dev/null >/dev/null 2>&1 &
	exit 0
fi
while true; do
	sleep 30
	[ "$(cat /sdcard/stopRunDeathReboot.txt 2>/dev/null)" = "YES" ] && exit 0
	if [ -z "$(pidof "$1")" ]; then
		if [ "$2" = "1" ]; then
			reboot
		else
			monkey -p "$1" -c android.intent.category.LAUNCHER 1
		fi
	fi
done
