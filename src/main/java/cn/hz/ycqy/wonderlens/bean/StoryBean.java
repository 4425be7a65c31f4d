/*
 * Describes a story screen: a head bar, a countdown time point and end check, active and recorded
 * story items, tips, and playable/scannable flags.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

public class StoryBean {
    public StoryHead headBar;
    public Countdown countdown;
    public List<StoryItem> active;
    public List<StoryItem> record;
    public String tips;
    public boolean playable;
    public boolean scannable;

    /**
     * Countdown, StoryHead, StoryItem and StoryThumb are non-static inner classes, so each
     * instance is bound to an enclosing StoryBean.
     */
    public class Countdown {
        public long timePoint;
        public String checkEndPoint;
    }
    
    public class StoryHead {
        public String title;
        public String image;
    }
    
    public class StoryItem {
        public String detail;
        public StoryThumb thumb;
        public String title;
        public int relativeStep;
        public int chapterId;
    }
    
    public class StoryThumb {
        public String image;
    }
}
