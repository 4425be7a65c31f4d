package cn.hz.ycqy.wonderlens.bean;

import java.util.List;

/**
 * Wrapper that maps the JSON field settings to a list of PushSettingBean.
 */
public class SettingResult {
    public List<PushSettingBean> settings;
}
