package com.mirator.userapi;

public final class R
{
	public static final class drawable
	{
		public static final int ic_launcher=0x7f060119;
	}
	public static final class string
	{
		public static final int app_name=0x7f0c002f;
	}
	public static final class style
	{
		public static final int AppBaseTheme=0x7f0d0005;		
		public static final int AppTheme=0x7f0d0006;
	};
}
