package com.pelratia.hsimagecut;

public final class R {

    public static final class array {
        public static final int editmode_action_selectlist = 2131230724;
        public static final int editmode_action_selectlist_entryValues = 2131230725;
        public static final int editmode_imageview_cutmodelist = 2131230720;
        public static final int editmode_imageview_cutmodelist_entryValues = 2131230721;
        public static final int editmode_imageview_widgetpickmodelist = 2131230722;
        public static final int editmode_imageview_widgetpickmodelist_entryValues = 2131230723;
    }

    public static final class attr {
        public static final int cellHeight = 2130771969;
        public static final int cellWidth = 2130771968;
        public static final int longAxisCells = 2130771975;
        public static final int longAxisEndPadding = 2130771971;
        public static final int longAxisStartPadding = 2130771970;
        public static final int shortAxisCells = 2130771974;
        public static final int shortAxisEndPadding = 2130771973;
        public static final int shortAxisStartPadding = 2130771972;
    }

    public static final class color {
        public static final int widget_press = 2131034112;
    }

    public static final class d {
        public static final int layout_displayimage = 2131361792;
    }

    public static final class dimen {
        public static final int cell_height = 2131099649;
        public static final int cell_width = 2131099648;
    }

    public static final class drawable {
        public static final int camera_crop_height = 2130837504;
        public static final int camera_crop_width = 2130837505;
        public static final int hs_frame_book = 2130837506;
        public static final int icon = 2130837507;
        public static final int imagearea = 2130837508;
        public static final int indicator_autocrop = 2130837509;
        public static final int setting = 2130837510;
        public static final int setting2 = 2130837511;
        public static final int state_loading = 2130837512;
        public static final int state_removed = 2130837513;
        public static final int title = 2130837514;
        public static final int title_text = 2130837515;
        public static final int widget_selector = 2130837516;
    }

    public static final class id {
        public static final int button_action = 2131296299;
        public static final int button_label = 2131296285;
        public static final int button_labelalign = 2131296260;
        public static final int button_labeledit = 2131296282;
        public static final int button_labelfont = 2131296259;
        public static final int button_labelfontcolor = 2131296261;
        public static final int button_save = 2131296286;
        public static final int button_size = 2131296268;
        public static final int button_sizelist = 2131296264;
        public static final int button_targetlist = 2131296263;
        public static final int category_alpha = 2131296275;
        public static final int category_label = 2131296280;
        public static final int category_size = 2131296267;
        public static final int check_labelbackground = 2131296262;
        public static final int crop_button_discard = 2131296258;
        public static final int crop_button_save = 2131296257;
        public static final int crop_image = 2131296256;
        public static final int desc_height = 2131296274;
        public static final int desc_size = 2131296272;
        public static final int desc_target = 2131296271;
        public static final int desc_width = 2131296273;
        public static final int displayimage = 2131296269;
        public static final int editlabel = 2131296284;
        public static final int image = 2131296297;
        public static final int image_action = 2131296298;
        public static final int layout_alpha = 2131296277;
        public static final int layout_contentview = 2131296266;
        public static final int layout_displayimageinfo = 2131296270;
        public static final int layout_label = 2131296283;
        public static final int layout_multiimage = 2131296287;
        public static final int main = 2131296296;
        public static final int multiplecut_button_save = 2131296294;
        public static final int multiplecut_button_undo = 2131296293;
        public static final int multiplecut_button_wallpapersave = 2131296295;
        public static final int multiplecut_layout = 2131296291;
        public static final int multiplecut_mainframe = 2131296288;
        public static final int multiplecut_menubar = 2131296292;
        public static final int multiplecut_selectionview = 2131296290;
        public static final int multiplecut_workspace = 2131296289;
        public static final int scroll_contentview = 2131296265;
        public static final int seek_alpha = 2131296278;
        public static final int text_alpha = 2131296279;
        public static final int title_alpha = 2131296276;
        public static final int title_label = 2131296281;
    }

    public static final class layout {
        public static final int cropimage = 2130903040;
        public static final int layout_labeldetail = 2130903041;
        public static final int layout_sizedetail = 2130903042;
        public static final int main = 2130903043;
        public static final int multiplecut = 2130903044;
        public static final int multiviewitem = 2130903045;
        public static final int widget = 2130903046;
        public static final int widget_area = 2130903047;
        public static final int widget_area_fit45 = 2130903048;
        public static final int widget_area_nopadding = 2130903049;
        public static final int widget_area_nopadding_fit45 = 2130903050;
        public static final int widget_area_nopadding_stretch = 2130903051;
        public static final int widget_area_nopadding_stretch_fit45 = 2130903052;
        public static final int widget_area_stretch = 2130903053;
        public static final int widget_area_stretch_fit45 = 2130903054;
        public static final int widget_fit45 = 2130903055;
        public static final int widget_nopadding = 2130903056;
        public static final int widget_nopadding_fit45 = 2130903057;
        public static final int widget_nopadding_stretch = 2130903058;
        public static final int widget_nopadding_stretch_fit45 = 2130903059;
        public static final int widget_stretch = 2130903060;
        public static final int widget_stretch_fit45 = 2130903061;
        public static final int widgetconfigure = 2130903062;
    }

    public static final class string {
        public static final int app_name = 2131165190;
        public static final int button_save = 2131165217;
        public static final int crop_discard_text = 2131165219;
        public static final int crop_save_text = 2131165218;
        public static final int editmode_action_button_select = 2131165212;
        public static final int editmode_action_selectmode = 2131165213;
        public static final int editmode_action_title = 2131165211;
        public static final int editmode_alpha_title = 2131165204;
        public static final int editmode_imageview_cutmode = 2131165202;
        public static final int editmode_imageview_widgetpicktmode = 2131165203;
        public static final int editmode_label_align = 2131165207;
        public static final int editmode_label_background = 2131165209;
        public static final int editmode_label_button_apply = 2131165210;
        public static final int editmode_label_color = 2131165208;
        public static final int editmode_label_font = 2131165206;
        public static final int editmode_label_title = 2131165205;
        public static final int editmode_size_cancel = 2131165200;
        public static final int editmode_size_height = 2131165197;
        public static final int editmode_size_homesetting = 2131165194;
        public static final int editmode_size_msg_changedsize = 2131165201;
        public static final int editmode_size_nopadding = 2131165198;
        public static final int editmode_size_ok = 2131165199;
        public static final int editmode_size_sizesetting = 2131165195;
        public static final int editmode_size_title = 2131165193;
        public static final int editmode_size_width = 2131165196;
        public static final int key_pref_desc_info_name = 2131165185;
        public static final int key_pref_desc_widgetinfo_count = 2131165184;
        public static final int key_pref_desc_widgetinfo_refresh = 2131165186;
        public static final int key_pref_yesno_widgetinfo_removeimage = 2131165187;
        public static final int multiface_crop_help = 2131165222;
        public static final int mutiplecut_button_save = 2131165215;
        public static final int mutiplecut_button_savewallpaper = 2131165216;
        public static final int mutiplecut_button_undo = 2131165214;
        public static final int optionmenu_setting = 2131165224;
        public static final int pref_category_info = 2131165240;
        public static final int pref_category_widget = 2131165226;
        public static final int pref_category_widgetinfo = 2131165232;
        public static final int pref_check_area = 2131165227;
        public static final int pref_check_fit45 = 2131165230;
        public static final int pref_check_fit45_summary = 2131165231;
        public static final int pref_check_padding = 2131165228;
        public static final int pref_check_stretch = 2131165229;
        public static final int pref_desc_widgetinfo_count = 2131165233;
        public static final int pref_desc_widgetinfo_refresh = 2131165234;
        public static final int pref_desc_widgetinfo_refresh_complete = 2131165235;
        public static final int pref_screen_title = 2131165225;
        public static final int pref_yesno_widgetinfo_removeimage = 2131165236;
        public static final int pref_yesno_widgetinfo_removeimage_complete = 2131165239;
        public static final int pref_yesno_widgetinfo_removeimage_msg = 2131165238;
        public static final int pref_yesno_widgetinfo_removeimage_summary = 2131165237;
        public static final int process = 2131165189;
        public static final int progress_saveimage = 2131165223;
        public static final int running_face_detection = 2131165221;
        public static final int saving_image = 2131165220;
        public static final int sharedUserId = 2131165188;
        public static final int title = 2131165192;
        public static final int uid_name = 2131165191;
    }

    public static final class styleable {
        public static final int[] HSCellLayout = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975};
        public static final int HSCellLayout_cellHeight = 1;
        public static final int HSCellLayout_cellWidth = 0;
        public static final int HSCellLayout_longAxisCells = 7;
        public static final int HSCellLayout_longAxisEndPadding = 3;
        public static final int HSCellLayout_longAxisStartPadding = 2;
        public static final int HSCellLayout_shortAxisCells = 6;
        public static final int HSCellLayout_shortAxisEndPadding = 5;
        public static final int HSCellLayout_shortAxisStartPadding = 4;
    }

    public static final class xml {
        public static final int hs_preference = 2130968576;
        public static final int widget_info_1x1 = 2130968577;
        public static final int widget_info_1x2 = 2130968578;
        public static final int widget_info_1x3 = 2130968579;
        public static final int widget_info_1x4 = 2130968580;
        public static final int widget_info_2x1 = 2130968581;
        public static final int widget_info_2x2 = 2130968582;
        public static final int widget_info_3x1 = 2130968583;
        public static final int widget_info_3x3 = 2130968584;
        public static final int widget_info_4x1 = 2130968585;
        public static final int widget_info_4x4 = 2130968586;
    }
}
