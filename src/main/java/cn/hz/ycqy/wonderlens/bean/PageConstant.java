/*
 * Defines the string keys, type names, event names and action names that page blocks use, plus a
 * fixed numbering of 31 block types. The numbering turns a type name into a small integer and
 * back. Most members are compile-time constants; the only logic is getIndex and getType, which
 * both read one private list whose slot 0 holds null, so real types are numbered from 1. The two
 * methods undo each other for every listed type: getType(getIndex("timer")) gives getType(8),
 * which is "timer". Several constants share a value, so code that compares strings cannot tell
 * those constants apart.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has only static members, so nothing in it needs an instance.
 */
public class PageConstant {
	/**
	 * Each key is a compile-time constant that Java copies into the classes using it, so changing
	 * a value only reaches those callers once they are recompiled.
	 */
	public static final String MAX = "max";
	public static final String MIN = "min";
	public static final String VALUES = "values";
	public static final String COLUMN_COUNT = "columnCount";
	public static final String ROW_COUNT = "rowCount";
    public static final String STATE = "state";
	public static final String SELECTED = "selected";
	public static final String SIZE = "size";
	public static final String DISPLAY = "display";
	public static final String TIME_POINT = "timePoint";
	public static final String DESCRIPTION = "description";
	public static final String BUTTON_CONTENT = "buttonContent";
	public static final String NOT_DOWNLOADED_BUTTON_CONTENT = "notDownloadedButtonContent";
    public static final String KEYBOARD = "keyboard";
    public static final String WIDTH_RELATIVE = "widthRelative";
    public static final String AUTORUN = "autorun";
    public static final String LOCKED = "locked";
    public static final String LENGTH = "length";
    public static final String LENS = "lens";
    public static final String ATTACHMENT = "attachment";
    public static final String RESULT = "result";
    public static final String ARGS = "args";
    public static final String FUNCTION = "function";
    public static final String OPTION = "option";
    public static final String COMMENTS = "comments";
    public static final String CONTENT = "content";
    public static final String HINT = "hint";
    
	/**
	 * STYLE is the key, and the four STYLE_ constants below are the style names stored under it.
	 */
	public static final String STYLE = "style";
	public static final String STYLE_RECT = "rect";
	public static final String STYLE_ROUND = "round";
	public static final String STYLE_FULL = "full";
	public static final String STYLE_LINE = "line";

    public static final String LOOP = "loop";
    public static final String LOCATIONS = "locations";
    public static final String DURATION = "duration";

    /**
     * These two strings are values for a node's kind, not keys.
     */
    public static final String NODE_TYPE_VIRTUAL = "virtual";
    public static final String NODE_TYPE_ENTITY = "entity";
	
    /** 左对齐 */
    public static final String ALIGN_LEFT = "left";
    /** 居中对齐 */
    public static final String ALIGN_CENTER = "center";
    /** 右对齐 */
    public static final String ALIGN_RIGHT = "right";
    
    /** 对齐属性: 左/居中/右 */
    public static final String ALIGN = "align";
	
	/**
	 * The leading underscore is part of the stored key as well as the name.
	 */
	public static final String _ID = "_id";
	/**
	 * TYPE is the key whose values are the TYPE_ constants below; only those placed in the private
	 * numbered list get a number from getIndex.
	 */
	public static final String TYPE = "type";
	// 网页
	public static final String TYPE_HTML5 = "html5";
	/** 分隔符 */
	public static final String TYPE_STRIP = "strip";
	// 页头
	public static final String TYPE_HEADER = "header";
	// 页尾
	public static final String TYPE_FOOTER = "footer";
	// 块叠加
	public static final String TYPE_WINDOW = "window";
	// 文本块
	public static final String TYPE_TEXT = "text";
	/** 单图混排 */
	public static final String TYPE_IMAGE_TEXT = "imageText";
	/** 多图混排 */
	public static final String TYPE_MULTI_IMAGE = "multi-image";
	/** 轮播图 */
	public static final String TYPE_CAROUSEL = "carousel";
	/**
	 * The numbered list gives this image carousel number 16, but it does not contain
	 * TYPE_CARROUSEL's "carousel", so getIndex("carousel") returns -1.
	 */
	public static final String TYPE_IMAGE_CAROUSEL = "image-carousel";
	/** 滚动图 */
	public static final String TYPE_ROLL_IMAGE = "roll-image";
	/** 关键字图标块 */
	public static final String TYPE_IMAGE_CHIP = "image-chip";
    /** 垂直滚动 */
    public static final String TYPE_VERTICAL = "vertical";
	/** 水平滚动 */
	public static final String TYPE_HORIZONTAL = "horizontal";
	/** 左右滑动 */
	public static final String TYPE_IMAGE_SWIPE = "image-swipe";
	/** 进度 */
	public static final String TYPE_PROGRESS = "progress";
	//动效
	public static final String TYPE_TRIANGLE = "triangle";

	/**
	 * In the numbered list these are 26, 24 and 25; TYPE_SHARE on the next line is not numbered
	 * and has the same value as SHARE below.
	 */
	public static final String TYPE_BUTTON_MORE = "button-more";
	public static final String TYPE_BUTTON_SCAN = "button-scan";
	public static final String TYPE_BUTTON_SHARE = "button-share";
	public static final String TYPE_SHARE = "share";

	// 收藏夹
	public static final String TYPE_GATHER_TEXT = "gather-text";
	/**
	 * Neither gather type is numbered, so getIndex returns -1 for both.
	 */
	public static final String TYPE_GATHER_IMAGE = "gather-image";
	/**
	 * The value is "image-lock", not "lock", and its number is 4.
	 */
	public static final String TYPE_LOCK = "image-lock";
	public static final String TYPE_CHEST = "chest";
	public static final String TYPE_RESOURCE = "resource";
	public static final String TYPE_COMMENT = "comment";
	/**
	 * Numbered 20, and equal to the VOTE key below, so a "vote" string can mean either one.
	 */
	public static final String TYPE_VOTE = "vote";
	/** 计时器 */
	public static final String TYPE_TIMER = "timer";
	/**
	 * Numbered 23.
	 */
	public static final String TYPE_SWITCH = "switch";
	/** 重点图标(右上角红点) */
	public static final String TYPE_FOCUS = "focus";
	/** 图标(不能点击) */
	public static final String TYPE_ICON = "icon";
	/** 图片 */
    public static final String TYPE_IMAGE = "image";
    /**
     * Numbered 21.
     */
    public static final String TYPE_IMAGE_LINE = "image-line";
    /** 圆形图 */
    public static final String TYPE_IMAGE_DISPLAY = "image-display";
    /** 地图 */
    public static final String TYPE_MAP = "map";
    /**
     * Numbered 6, while TYPE_MAP's plain "map" is not in the list and gets -1.
     */
    public static final String TYPE_IMAGE_MAP = "image-map";
    /** 评价 */
    public static final String TYPE_EVALUATION = "evaluation";
    /** 密码 */
    public static final String TYPE_PASSWORD = "password";
    /** 密码输入框 */
    public static final String TYPE_PASSWORD_INPUT_BOX = "password-inputbox";
    /** 图库页 */
    public static final String TYPE_IMAGE_PAPER = "image-paper";
    /** 友阅页 */
    public static final String TYPE_IMAGE_RECOMMEND = "image-recommend";
    /** 二维码扫描 */
    public static final String TYPE_SCAN = "scan";
    /** 间断新页 */
    public static final String TYPE_NEW_PAGE_TEXT = "newpage-text";
    /** 双个间断新页 */
    public static final String TYPE_DOUBLE_NEW_PAGE_TEXT = "double-newpage-text";

    /** 按钮 */
    public static final String TYPE_BUTTON = "button";
    /**
     * Not numbered, so getIndex returns -1 for it.
     */
    public static final String TYPE_ILLUSTRATED = "illustrated";
    /** 单选框 */
    public static final String TYPE_RADIO = "radio";
    /** 多选框 */
    public static final String TYPE_CHECKBOX = "checkbox";

	/** 折叠块 */
	public static final String TYPE_FOLD = "collapse";

	/** 收起 */
	public static final String TYPE_COLOSE = "close";

	/** 三角形 */
	public static final String TYPE_BUTTON_TRIANGLE = "triangle";
	/** 图表块 */
    public static final String TYPE_STATISTIC = "statistic";
    /** 视频块 */
	public static final String TYPE_VIDEO = "video";
    /** 音频块 */
	public static final String TYPE_AUDIO = "audio";
    /**
     * TYPE_RADAR is not numbered, and neither are TYPE_STATISTIC, TYPE_FOLD (value "collapse") or
     * the two constants that both hold "triangle".
     */
    public static final String TYPE_RADAR = "radar";
	
	/** 类型序号表, 下标即类型编号 */
	private static final List<String> TYPE_LIST = new ArrayList<String>(Arrays.asList(null, TYPE_HEADER, TYPE_FOCUS,
			TYPE_TEXT, TYPE_LOCK, TYPE_IMAGE, TYPE_IMAGE_MAP, TYPE_PASSWORD_INPUT_BOX, TYPE_TIMER, TYPE_BUTTON,
            TYPE_RADIO, TYPE_CHECKBOX, TYPE_ROLL_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_IMAGE_DISPLAY,
            TYPE_IMAGE_CAROUSEL, TYPE_CHEST, TYPE_COMMENT, TYPE_RESOURCE, TYPE_VOTE,
            TYPE_IMAGE_LINE, TYPE_IMAGE_CHIP, TYPE_SWITCH, TYPE_BUTTON_SCAN, TYPE_BUTTON_SHARE,
            TYPE_BUTTON_MORE, TYPE_IMAGE_SWIPE, TYPE_PROGRESS, TYPE_IMAGE_PAPER, TYPE_IMAGE_RECOMMEND,
            TYPE_SCAN));
	
	
	public static final String WLKEY = "wlkey";
	/** 推荐id */
	public static final String RECOMMEND_ID = "recommendId";
	public static final String HIGHLIGHT = "highlight";
	public static final String CLICKED = "clicked";
	public static final String FLICKERED = "flickered";
	public static final String FOLDABLE = "foldable";
	public static final String OPENED = "opened";
	public static final String HEAD_BOUNDARY = "headBoundary";
	public static final String FOOT_BOUNDARY = "footBoundary";
	
	public static final String CAN_CLICK = "canClick";
	public static final String CAN_INPUT = "canInput";
	
	/** 文档id */
	public static final String DOC_ID = "docId";
	public static final String PAPER_ID = "paperId";
	/** 芯片id */
	public static final String CHIP_ID = "chipId";
	public static final String NODE_ID = "nodeId";
    /** 标题 */
    public static final String TITLE = "title";
	/** 分享按钮 */
	public static final String SHARE = "share";
    /** 副标题 */
    public static final String SUB_TITLE = "subTitle";
    /** 副内容 */
    public static final String SUB_CONTENT = "subContent";
    /** 投票 */
    public static final String VOTE = "vote";
    /** 可滑动起来的tab */
    public static final String TAB = "tab";
	/**
	 * The keys from here on name layout and display properties of a block rather than block types.
	 */
	public static final String MAP_TITLE = "mapTitle";
	public static final String HEIGHT = "height";
	public static final String HEIGHT_DISPLAY = "heightDisplay";
	public static final String RATIO = "ratio";
	public static final String WIDTH = "width";
	public static final String WIDTH_DISPLAY = "widthDisplay";
	public static final String BORDER = "border";
	public static final String CUSTOM_FOOT_BOUNDARY = "customFootboundary";
	public static final String CUSTOM_HEAD_BOUNDARY = "customHeadBoundary";
	public static final String BACKGROUND = "background";
	public static final String FOREGROUND = "foreground";
	public static final String SUB_FOREGROUND = "subForeground";
    public static final String BODY = "body";
    /**
     * IMAGE and ICON have the same values as TYPE_IMAGE and TYPE_ICON, so the same string can be a
     * key or a type depending on where it is read.
     */
    public static final String IMAGE = "image";
    public static final String ICON = "icon";
    public static final String MARK_POINTS = "markPoints";
	/**
	 * Same value as TYPE_RESOURCE, which is numbered 19.
	 */
	public static final String RESOURCE = "resource";
	public static final String LINED = "lined";
	public static final String SNAPSHOT = "snapshot";
	public static final String SECONDARY_TYPE = "secondaryType";
	public static final String COUNTDOWN = "countdown";
    public static final String POSITION = "position";
	
	
	
	/**
	 * Scans the list with equals and returns the first match. Unknown names give -1, for example
	 * getIndex("html5"). A null argument matches the null in slot 0 and gives 0, so 0 and -1 both
	 * mean "no real type". Each call walks up to 32 slots.
	 */
	public static final int getIndex(String type) {
		return TYPE_LIST.indexOf(type);
	}
	
	/**
	 * Reads the list directly: getType(5) gives "image", getType(0) gives null, and any index
	 * below 0 or above 31 throws IndexOutOfBoundsException. The numbers depend only on list order,
	 * so inserting or removing an entry renumbers every type after it.
	 */
	public static final String getType(int index) {
		return TYPE_LIST.get(index);
	}

    // ==================事件==============================
    
    public static final String ON_CLICK = "onClick";
    /**
     * Event names that a block can react to; the action names below say what such a handler does.
     */
    public static final String ON_CONTENT_CLICK = "onContentClick";
    public static final String ON_TIMEOUT = "onTimeout";
    public static final String ON_IMAGE_CLICK = "onImageClick";
    /**
     * This is the last event name; the SCRIPT_ACTION_ constants that follow hold action names such
     * as "openNewPage" and "toast".
     */
    public static final String ON_BUTTON_CLICK = "onButtonClick";

    // ==================动作==============================
    
    /** 动作名称 ：打开新页面 */
    public static final String SCRIPT_ACTION_OPEN_NEW_PAGE = "openNewPage";
    /** 动作名称 ：打开文档 */
    public static final String SCRIPT_ACTION_OPEN_HTML_PAGE = "openHtmlPage";
    /** 动作名称 ：打开原生页面 */
    public static final String SCRIPT_ACTION_OPEN_NATIVE_PAGE = "openNativePage";
    /** 动作名称 ：原地板块更新 */
    public static final String SCRIPT_ACTION_UPDATE = "update";
    /** 动作名称 ：添加兄弟板块 */
    public static final String SCRIPT_ACTION_ADD_BROTHER = "addBrother";
    /** 动作名称 ：添加子板块 */
    public static final String SCRIPT_ACTION_ADD_CHILD = "addChild";
    /** 动作名称 ：删除其本身 */
    public static final String SCRIPT_ACTION_REMOVE = "remove";
    /** 动作名称 ：刷新 */
    public static final String SCRIPT_ACTION_REFRESH = "refresh";
    /** 动作名称 ：前进 */
    public static final String SCRIPT_ACTION_FORWARD = "forward";
    /** 动作名称 ： toast弹出提示 */
    public static final String SCRIPT_ACTION_TOAST = "toast";
    
    
}
