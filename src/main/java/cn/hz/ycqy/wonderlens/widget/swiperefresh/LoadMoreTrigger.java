/*
 * Ways a load-more can be started; fromValue maps 1 to SCROLL and any other value to CLICK.
 */
package cn.hz.ycqy.wonderlens.widget.swiperefresh;

public enum LoadMoreTrigger {
    CLICK,
    SCROLL;

    static LoadMoreTrigger fromValue(int ordinal) {
        switch (ordinal) {
            case 1:
                return SCROLL;
        }
        return CLICK;
    }

}
