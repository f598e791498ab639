package io.github.rosemoe.sora;

public final class R {

    public static final class anim {
        public static int anim_diagnostic_tooltip_window_enter = 2130771980;
        public static int anim_diagnostic_tooltip_window_exit = 2130771981;
        public static int anim_text_action_popup_enter = 2130771982;
        public static int anim_text_action_popup_exit = 2130771983;

        private anim() {
        }
    }

    public static final class attr {
        public static int autoCompleteEnabled = 2130903101;
        public static int codeEditorStyle = 2130903272;
        public static int cursorBlinkPeriod = 2130903393;
        public static int dividerMargin = 2130903428;
        public static int dividerWidth = 2130903432;
        public static int highlightBracketPair = 2130903585;
        public static int highlightCurrentBlock = 2130903586;
        public static int highlightCurrentLine = 2130903587;
        public static int horizontalScrollbarEnabled = 2130903596;
        public static int ligatures = 2130903744;
        public static int lineNumberVisible = 2130903747;
        public static int lnPanelPosition = 2130903765;
        public static int lnPanelPositionMode = 2130903766;
        public static int pinLineNumber = 2130903940;
        public static int renderFunctionChars = 2130903979;
        public static int scalable = 2130903986;
        public static int scrollbarThumbHorizontal = 2130903991;
        public static int scrollbarThumbVertical = 2130903992;
        public static int scrollbarTrackHorizontal = 2130903993;
        public static int scrollbarTrackVertical = 2130903994;
        public static int symbolCompletionEnabled = 2130904095;
        public static int tabWidth = 2130904125;
        public static int text = 2130904130;
        public static int textSize = 2130904191;
        public static int verticalScrollbarEnabled = 2130904285;
        public static int wordwrapMode = 2130904310;

        private attr() {
        }
    }

    public static final class color {
        public static int defaultSymbolInputBackgroundColor = 2131034160;
        public static int defaultSymbolInputTextColor = 2131034161;
        public static int textActionNameColor = 2131034886;

        private color() {
        }
    }

    public static final class drawable {
        public static int baseline_more_vert_24 = 2131165305;
        public static int editor_text_select_start = 2131165329;
        public static int ic_more_vert_black_20dp = 2131165347;
        public static int ic_sora_handle_drop = 2131165353;
        public static int line_break = 2131165355;
        public static int magnifier_background = 2131165367;
        public static int round_content_copy_20 = 2131165429;
        public static int round_content_cut_20 = 2131165430;
        public static int round_content_paste_20 = 2131165431;
        public static int round_save_20 = 2131165432;
        public static int round_select_all_20 = 2131165433;
        public static int softwrap_left = 2131165436;
        public static int softwrap_right = 2131165437;

        private drawable() {
        }
    }

    public static final class id {
        public static int basic = 2131230811;
        public static int diagnostic_container_message = 2131230879;
        public static int diagnostic_container_quickfix = 2131230880;
        public static int diagnostic_tooltip_brief_message = 2131230881;
        public static int diagnostic_tooltip_detailed_message = 2131230882;
        public static int diagnostic_tooltip_more_actions = 2131230883;
        public static int diagnostic_tooltip_preferred_action = 2131230884;
        public static int fixed = 2131230938;
        public static int follow = 2131230941;
        public static int magnifier_image_view = 2131230992;
        public static int off = 2131231074;
        public static int panel_btn_copy = 2131231096;
        public static int panel_btn_cut = 2131231097;
        public static int panel_btn_long_select = 2131231098;
        public static int panel_btn_paste = 2131231099;
        public static int panel_btn_select_all = 2131231100;
        public static int panel_hv = 2131231101;
        public static int panel_root = 2131231102;
        public static int result_item_desc = 2131231123;
        public static int result_item_image = 2131231124;
        public static int result_item_label = 2131231125;
        public static int standard = 2131231185;

        private id() {
        }
    }

    public static final class layout {
        public static int default_completion_result_item = 2131427363;
        public static int diagnostic_tooltip_window = 2131427379;
        public static int magnifier_popup = 2131427392;
        public static int text_compose_panel = 2131427452;

        private layout() {
        }
    }

    public static final class string {
        public static int sora_editor_clip_text_length_too_large = 2131755174;
        public static int sora_editor_diagnostics_more_actions = 2131755175;
        public static int sora_editor_editor_formatting = 2131755176;
        public static int sora_editor_editor_search_busy = 2131755177;
        public static int sora_editor_editor_search_replacing = 2131755178;
        public static int sora_editor_last = 2131755179;
        public static int sora_editor_long_select = 2131755180;
        public static int sora_editor_more = 2131755181;
        public static int sora_editor_next = 2131755182;
        public static int sora_editor_replace = 2131755183;
        public static int sora_editor_replaceAll = 2131755184;
        public static int sora_editor_replacement = 2131755185;
        public static int sora_editor_text_to_search = 2131755186;

        private string() {
        }
    }

    public static final class style {
        public static int diagnostic_popup_animation = 2131821673;
        public static int text_action_popup_animation = 2131821674;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CodeEditor = {R.attr.autoCompleteEnabled, R.attr.cursorBlinkPeriod, R.attr.dividerMargin, R.attr.dividerWidth, R.attr.highlightBracketPair, R.attr.highlightCurrentBlock, R.attr.highlightCurrentLine, R.attr.horizontalScrollbarEnabled, R.attr.ligatures, R.attr.lineNumberVisible, R.attr.lnPanelPosition, R.attr.lnPanelPositionMode, R.attr.pinLineNumber, R.attr.renderFunctionChars, R.attr.scalable, R.attr.scrollbarThumbHorizontal, R.attr.scrollbarThumbVertical, R.attr.scrollbarTrackHorizontal, R.attr.scrollbarTrackVertical, R.attr.symbolCompletionEnabled, R.attr.tabWidth, R.attr.text, R.attr.textSize, R.attr.verticalScrollbarEnabled, R.attr.wordwrapMode, 0x01010064, 0x01010065, 0x01010066, 0x01010067};
        public static int CodeEditor_autoCompleteEnabled = 0;
        public static int CodeEditor_cursorBlinkPeriod = 1;
        public static int CodeEditor_dividerMargin = 2;
        public static int CodeEditor_dividerWidth = 3;
        public static int CodeEditor_highlightBracketPair = 4;
        public static int CodeEditor_highlightCurrentBlock = 5;
        public static int CodeEditor_highlightCurrentLine = 6;
        public static int CodeEditor_horizontalScrollbarEnabled = 7;
        public static int CodeEditor_ligatures = 8;
        public static int CodeEditor_lineNumberVisible = 9;
        public static int CodeEditor_lnPanelPosition = 10;
        public static int CodeEditor_lnPanelPositionMode = 11;
        public static int CodeEditor_pinLineNumber = 12;
        public static int CodeEditor_renderFunctionChars = 13;
        public static int CodeEditor_scalable = 14;
        public static int CodeEditor_scrollbarThumbHorizontal = 15;
        public static int CodeEditor_scrollbarThumbVertical = 16;
        public static int CodeEditor_scrollbarTrackHorizontal = 17;
        public static int CodeEditor_scrollbarTrackVertical = 18;
        public static int CodeEditor_symbolCompletionEnabled = 19;
        public static int CodeEditor_tabWidth = 20;
        public static int CodeEditor_text = 21;
        public static int CodeEditor_textSize = 22;
        public static int CodeEditor_verticalScrollbarEnabled = 23;
        public static int CodeEditor_wordwrapMode = 24;
        public static int CodeEditor_android_scrollbarThumbHorizontal = 25;
        public static int CodeEditor_android_scrollbarThumbVertical = 26;
        public static int CodeEditor_android_scrollbarTrackHorizontal = 27;
        public static int CodeEditor_android_scrollbarTrackVertical = 28;

        private styleable() {
        }
    }

    private R() {
    }
}
