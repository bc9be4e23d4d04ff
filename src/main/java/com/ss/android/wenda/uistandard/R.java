package com.ss.android.wenda.uistandard;

public final class R {
    public static final class style {
        public static final int TextAppearance = 2131296484;
        public static final int TextAppearance_Primary = 2131296534;
        public static final int TextAppearance_Secondary = 2131296535;
        public static final int TextAppearance_Tertiary = 2131296536;
        public static final int Widget = 2131296580;
        public static final int Widget_CardDivider = 2131296654;
        public static final int Widget_Dialog = 2131296655;
        public static final int Widget_FeedDescText = 2131296656;
        public static final int Widget_FeedInfoText = 2131296657;
        public static final int Widget_FeedTitleText = 2131296658;
        public static final int Widget_FeedUserText = 2131296659;
        public static final int Widget_Line = 2131296660;
        public static final int Widget_ListView = 2131296389;
    }

    public static final class string {
        public static final int app_name = 2131230931;
    }

    public static final class id {
        public static final int position = 2131558463;
        public static final int schema = 2131558471;
        public static final int tag_bind_data = 2131558489;
        public static final int tag_bind_id = 2131558490;
        public static final int tag_event_name = 2131558497;
        public static final int tag_event_params = 2131558498;
    }

    public static final class dimen {
        public static final int answer_tab_card_margin_bottom = 2131165284;
        public static final int avatar_width_height_18 = 2131165287;
        public static final int avatar_width_height_20 = 2131165288;
        public static final int avatar_width_height_24 = 2131165289;
        public static final int avatar_width_height_32 = 2131165290;
        public static final int avatar_width_height_36 = 2131165291;
        public static final int avatar_width_height_44 = 2131165292;
        public static final int avatar_width_height_48 = 2131165293;
        public static final int avatar_width_height_70 = 2131165294;
        public static final int card_divider = 2131165299;
        public static final int feed_card_margin_bottom = 2131165369;
        public static final int feed_card_margin_horizontal = 2131165370;
        public static final int feed_card_margin_top = 2131165371;
        public static final int feed_horizontal_margin = 2131165372;
        public static final int feed_multi_image_space = 2131165376;
        public static final int feed_title_size = 2131165377;
        public static final int lineSpacingMultiplier_1_4 = 2131165407;
        public static final int lineSpacingMultiplier_1_5 = 2131165408;
        public static final int line_height = 2131165409;
        public static final int loading_view_margin_top = 2131165416;
        public static final int padding1 = 2131165438;
        public static final int padding10 = 2131165439;
        public static final int padding12 = 2131165440;
        public static final int padding14 = 2131165441;
        public static final int padding16 = 2131165442;
        public static final int padding2 = 2131165443;
        public static final int padding3 = 2131165444;
        public static final int padding4 = 2131165445;
        public static final int padding40 = 2131165446;
        public static final int padding5 = 2131165447;
        public static final int padding6 = 2131165448;
        public static final int padding7 = 2131165449;
        public static final int padding8 = 2131165450;
        public static final int padding9 = 2131165451;
        public static final int page_horizontal_left_right_margin = 2131165452;
        public static final int small_text_size_10 = 2131165482;
        public static final int small_text_size_12 = 2131165483;
        public static final int small_text_size_13 = 2131165484;
        public static final int small_text_size_14 = 2131165485;
        public static final int standard_line_spacing = 2131165492;
        public static final int standard_text_size_15 = 2131165493;
        public static final int standard_text_size_16 = 2131165494;
        public static final int standard_text_size_17 = 2131165495;
    }

    public static final class color {
        public static final int answer_list_merge_reason_color = 2131427349;
        public static final int auditing_color = 2131427352;
        public static final int c1 = 2131427392;
        public static final int c10 = 2131427393;
        public static final int c11 = 2131427394;
        public static final int c11_pressed = 2131427395;
        public static final int c12 = 2131427396;
        public static final int c1_pressed = 2131427397;
        public static final int c2 = 2131427398;
        public static final int c2_pressed = 2131427399;
        public static final int c3 = 2131427400;
        public static final int c3_pressed = 2131427401;
        public static final int c4 = 2131427402;
        public static final int c4_pressed = 2131427403;
        public static final int c5 = 2131427404;
        public static final int c5_pressed = 2131427405;
        public static final int c6 = 2131427406;
        public static final int c6_pressed = 2131427407;
        public static final int c7 = 2131427408;
        public static final int c7_pressed = 2131427409;
        public static final int c8 = 2131427410;
        public static final int c8_pressed = 2131427412;
        public static final int c9 = 2131427413;
        public static final int c9_0_4 = 2131427414;
        public static final int c9_pressed = 2131427415;
        public static final int comment_highlight_bg = 2131427422;
        public static final int default_avatar_bg_color = 2131427429;
        public static final int default_avatar_fg_color = 2131427430;
        public static final int digg_bury_bg = 2131427458;
        public static final int dynamic_color = 2131427467;
        public static final int hot_color_highlight = 2131427490;
        public static final int hot_color_normal = 2131427491;
        public static final int tab_bg_color = 2131427814;
        public static final int tab_select_color = 2131427815;
        public static final int update_content_bg = 2131427830;
        public static final int video_progress_bg_color = 2131427843;
        public static final int video_progress_first_color = 2131427844;
        public static final int video_progress_second_color = 2131427845;
        public static final int video_time_bg_color = 2131427848;
    }

}
