package com.example.getlogmsg;

/**
 *  自动生成R.java文件(里面都是常量)
 */
public final class R {
	
	//style
	public static final class style {
		public static final int AppBaseTheme = 0x7f050000;
		public static final int AppTheme = 0x7f050001;
	}
	
	//string
	public static final class string {
		public static final int app_name = 0x7f040000;
		public static final int title = 0x7f040001;
		public static final int log_open = 0x7f040002;
		public static final int log_close = 0x7f040003;
	}
	
	//layout
	public static final class layout {
		public static final int main = 0x7f030000;
	}
	
	//id
	public static final class id {
		public static final int open = 0x7f060000;
		public static final int close = 0x7f060001;
	}
	
	//drawable
	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
	}
	
	//attr
	public static final class attr {
	}
}
