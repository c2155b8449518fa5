-- 示例插件: 按钮单击
print("hello")
