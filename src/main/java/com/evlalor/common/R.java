package com.evlalor.common;

/**
 * @Description Common 模块资源文件
 */

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        /**
         * 底部菜单进入动画
         */
        public static final int bottom_menu_in_anim = 2130771980;
        /**
         * 底部菜单退出动画
         */
        public static final int bottom_menu_out_anim = 2130771981;
    }

    public static final class color {
        private color() {
        }

        /**
         * 默认文本颜色
         */
        public static final int default_text = 2131034306;
        /**
         * 默认灰色文本
         */
        public static final int default_text_gray = 2131034307;
        /**
         * 灰色界面背景
         */
        public static final int french_gray = 2131034366;
        /**
         * 灰色线颜色
         */
        public static final int gray_line = 2131034369;
        /**
         * 红色界面背景
         */
        public static final int main_bg = 2131034378;
        /**
         * 红色加主题色 默认--文本
         */
        public static final int red_normal = 2131034526;
        /**
         * 红色加主题色 按压状态文本
         */
        public static final int red_pressed = 2131034527;
        /**
         * 白色主题色 按压状态文本颜色
         */
        public static final int white_press = 2131034571;
        /**
         * 透明
         */
        public static final int white_transparent = 2131034572;
    }

    public static final class dimen {
        private dimen() {
        }

        /**
         * 默认box控件高度 TODO 追加高度值
         */
        public static final int default_box_h = 2131099743;
        /**
         * 默认按钮高度 TODO 追加高度值
         */
        public static final int default_btn_h = 2131099744;
        /**
         * 默认edit高度 TODO 追加高度值
         */
        public static final int default_edit_h = 2131099748;
        /**
         * 默认文本字体大小
         */
        public static final int default_text_size = 2131099749;
        /**
         * 默认最大字体大小
         */
        public static final int h1 = 2131099820;
        /**
         * 默认次大字体大小
         */
        public static final int h2 = 2131099821;
        /**
         * 默认大字体大小
         */
        public static final int h3 = 2131099822;
        /**
         * 默认中等字体大小
         */
        public static final int h4 = 2131099823;
        /**
         * 默认次小字体大小
         */
        public static final int h5 = 2131099824;
        /**
         * 默认小字体大小
         */
        public static final int h6 = 2131099825;
        /**
         * 默认最小字体大小
         */
        public static final int h7 = 2131099826;
        /**
         * 默认次最小字体大小
         */
        public static final int h8 = 2131099827;
        /**
         * 标题栏高度
         */
        public static final int title_bar_h = 2131100190;
    }

    public static final class drawable {
        private drawable() {
        }

        /**
         * 标题栏背景色
         */
        public static final int bg_title_bar = 2131165322;
        /**
         * 底部菜单背景色
         */
        public static final int bottom_menu_bg = 2131165327;

        public static final int btn_red_normal = 2131165344;
        /**
         * 红色加主题色按钮按压状态
         */
        public static final int btn_red_press = 2131165345;
        /**
         * 默认按钮
         */
        public static final int btn_red_selector = 2131165346;
        /**
         * 默认标题样式
         */
        public static final int btn_title_selector = 2131165348;
        /**
         * 不可点击按钮
         */
        public static final int btn_unable_shape = 2131165349;
        /**
         * 默认白色主题色按钮
         */
        public static final int btn_white_selector = 2131165351;

        public static final int divider = 2131165403;
        /**
         * 返回图标
         */
        public static final int ico_back = 2131165608;

        public static final int progress_box_bg = 2131166141;
        /**
         * 透明背景
         */
        public static final int transparent = 2131166409;
    }

    public static final class id {
        private id() {
        }

        public static final int layout_bottom_popup_menu_cancel = 2131231198;

        public static final int layout_bottom_popup_menu_list = 2131231199;

        public static final int menu_title = 2131231450;
        /**
         * 标题左部
         */
        public static final int title_left = 2131231731;
        /**
         * 标题左部按钮图标
         */
        public static final int title_left_iv = 2131231732;
        /**
         * 标题左部按钮文字
         */
        public static final int title_left_tv = 2131231733;
        /**
         * 标题右部
         */
        public static final int title_right = 2131231735;
        /**
         * 标题右部按钮图标
         */
        public static final int title_right_iv = 2131231736;
        /**
         * 标题右部按钮文字
         */
        public static final int title_right_tv = 2131231737;
        /**
         * 标题
         */
        public static final int title_title = 2131231739;
        /**
         * 标题盒子
         */
        public static final int title_title_box = 2131231740;
        /**
         * 标题且图标样式
         */
        public static final int title_title_right_iv = 2131231741;
        /**
         * 消息模式下的Box容器
         */
        public static final int widget_progress_box = 2131231863;
        /**
         * 消息模式下的背景
         */
        public static final int widget_progress_box_bg = 2131231864;
        /**
         * 消息模式下的文本
         */
        public static final int widget_progress_box_text = 2131231865;
        /**
         * 加载模式下的进度条
         */
        public static final int widget_progress_progressbar = 2131231866;
        /**
         * 自定义吐司
         */
        public static final int layout_toast = 2131231375;
        /**
         * 自定义吐司主布局
         */
        public static final int layout_toast_content = 2131231376;
    }

    public static final class layout {
        private layout() {
        }

        /**
         * 底部菜单内容
         */
        public static final int item_bottom_menu = 2131427395;

        public static final int layout_toast = 2131427447;

        public static final int widget_bottom_popup_menu = 2131427568;
        /**
         * 数据加载或者提示框widget
         */
        public static final int widget_progress_box = 2131427569;
        /**
         * 标题栏控件
         */
        public static final int widget_title_bar = 2131427570;
    }

    public static final class string {
        private string() {
        }

        /**
         * 从相册选取
         */
        public static final int album = 2131755040;
        /**
         * 取消
         */
        public static final int cancel = 2131755050;
        /**
         * 确定
         */
        public static final int confirm = 2131755060;
        /**
         * 网络请求错误
         */
        public static final int network_unavailable = 2131755180;
        /**
         * 没有sd卡，无法保存文件
         */
        public static final int no_file_string = 2131755181;
        /**
         * 拍照
         */
        public static final int take_photo = 2131755395;
        /**
         * 提示
         */
        public static final int toast_title = 2131755403;
    }

    public static final class style {
        private style() {
        }

        /**
         * 底部菜单动画
         */
        public static final int bottom_menu_animstyle = 2131821297;
        /**
         * 标题按钮右部文字样式
         */
        public static final int title_right_text = 2131821304;
        /**
         * 标题文字样式
         */
        public static final int title_text = 2131821305;
        /**
         * 透明FrameWindow样式
         */
        public static final int transparentFrameWindowStyle = 2131821306;
    }
}
