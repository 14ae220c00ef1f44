package com.ss.bottomnavigation;

public final class R {

	public static final class attr {

		public static final int mode = 0x7f0100a5;
		public static final int tab_icon = 0x7f01016e;
		public static final int tab_text = 0x7f01016f;
		public static final int tab_text_color = 0x7f010170;
		public static final int unselected_tab_icon = 0x7f010172;
		public static final int unselected_tab_text_color = 0x7f010171;
	};

	public static final class color {

		public static final int default_text_color = 0x7f0e003c;
	};

	public static final class dimen {

		public static final int bottom_navigation_min_width = 0x7f0a0356;
		public static final int tab_item_icon_size = 0x7f0a03a8;
		public static final int tab_item_text_size = 0x7f0a03a9;
	};

	public static final class drawable {

		public static final int tab_forground = 0x7f020166;
	};

	public static final class id {

		public static final int phone = 0x7f100031;
		public static final int tablet = 0x7f100032;
	};

	public static final class string {

		public static final int app_name = 0x7f09004d;
	};

	public static final class styleable {

		public static final int[] BottomNavigation = {
				0x7f0100a5
		};

		public static final int BottomNavigation_mode = 0;

		public static final int[] TabItem = {
			0x01010002, 0x010100f2, 0x0101014f, 0x7f01016e,
			0x7f01016f, 0x7f010170, 0x7f010171, 0x7f010172
		};

		public static final int TabItem_tab_icon = 3;
		public static final int TabItem_tab_text = 4;
		public static final int TabItem_tab_text_color = 5;
		public static final int TabItem_unselected_tab_icon = 7;
		public static final int TabItem_unselected_tab_text_color = 6;
	};
}
