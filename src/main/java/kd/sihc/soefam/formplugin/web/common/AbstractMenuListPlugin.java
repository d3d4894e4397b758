/*
 * Switches a menu-driven page: each menu control key maps to a page identifier, and choosing an
 * item restyles every menu item and asks the subclass to show the matching list. registerListener
 * listens on every mapping key. beforeBindData runs this path once for the default item, and click
 * runs it again for each clicked item. doTotalData and refreshParentView are empty hooks that run
 * before the restyle. getPageMapping is called several times per event, so it must return the same
 * keys on every call.
 */
package kd.sihc.soefam.formplugin.web.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.sihc.soefam.common.utils.StopWatchUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @desc 菜单切换显示指定列表
 * @tips <p>
 *     1.定义好菜单控件标识和页面标识的映射关系。<br/>
 *     2.选用AbstractMenuListPlugin时，注册监听器时，无需再次添加菜单标识控件监听器；<br/>
 *     3.通过defaultActiveKey方法指定默认显示的菜单项；<br/>
 *     4.更新激活菜单项样式，请重写getActiveStyle/getNoActiveStyle方法；<br/>
 *     5.若上个页面数据需要勾稽当前数据，请重写doTotalData方法；<br/>
 *     6.切换菜单时如需刷新父容器视图，请重写refreshParentView方法；<br/>
 * </p>
 */
public abstract class AbstractMenuListPlugin extends AbstractFormPlugin {

    /**
     * 定义菜单控件标识-页面唯一标识的映射
     * Key:菜单控件标识，Value:对应的页面唯一标识
     */
    public abstract Map<String, String> getPageMapping();

    /**
     * 默认激活的菜单控件标识
     */
    public abstract String defaultActiveKey();

    /**
     * 菜单激活项样式
     */
    public String getActiveStyle(){
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICBiYWNrZ3JvdW5kOiB2YXIoLS10aGVtZS1jb2xvci1sZXZlbDEpO1xuICAgIGNvbG9yOiB2YXIoLS10aGVtZS1jb2xvcik7XG4gICAgYm9yZGVyLWxlZnQ6IDJweCBzb2xpZCB2YXIoLS10aGVtZS1jb2xvcikgIWltcG9ydGFudDtcbn0ifQ==";
    }

    /**
     * 菜单未激活项样式
     */
    public String getNoActiveStyle(){
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgICBiYWNrZ3JvdW5kOiB2YXIoLS10aGVtZS1jb2xvci1sZXZlbDEpO1xuICAgIGNvbG9yOiB2YXIoLS10aGVtZS1jb2xvcik7XG4gICAgYm9yZGVyLWxlZnQ6IDJweCBzb2xpZCB2YXIoLS10aGVtZS1jb2xvcikgIWltcG9ydGFudDtcbn0ifQ==";
    }

    /**
     * 上个页面数据相关勾稽
     */
    public void doTotalData(){}

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Click listeners come only from the mapping keys, so a control reacts here only if it is
        // a key of getPageMapping.
        addClickListeners(getPageMapping().keySet().toArray(new String[0]));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        //菜单上个页面数据相关勾稽
        doTotalData();
        //初始化列表默认数据
        String pageKey=getPageMapping().get(defaultActiveKey());
        // Unlike click, there is no empty check here, so whatever the mapping returns for the
        // default key is passed to showList as is.
        clickActiveOrder(defaultActiveKey(),pageKey);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        //点击事件源Key
        Control source = (Control) evt.getSource();
        String actionKey = source.getKey();
        String actionPage = getPageMapping().get(actionKey);

        // Controls with no mapped page, or an empty one, are ignored, so the hooks and the
        // restyling run only for real menu items.
        if(StringUtils.isEmpty(actionPage)){
            return;
        }

        //菜单上个页面数据相关勾稽,再刷新父容器列表
        doTotalData();
        refreshParentView();
        clickActiveOrder(actionKey,actionPage);
    }

    /**
     * Every mapped item first gets the inactive style and only then does actionKey get the active
     * one; the order matters because the second update must overwrite the first for the chosen
     * item. The stopwatch times the restyle together with showList.
     */
    private void clickActiveOrder(String actionKey,String pageName){
        StopWatch stopWatch = StopWatchUtils.startWatchTime();
        //定义菜单激活样式
        Map<String, Object> selectedStyle = new HashMap<>(3);
        Map<String, Object> style = new HashMap<>(3);
        selectedStyle.put("cstyles",getActiveStyle());
        style.put("cstyles",getNoActiveStyle());

        //解决cstyles样式被覆盖问题，统一菜单选项样式
        getPageMapping().forEach((key,value)->getView().updateControlMetadata(key, style));
        getView().updateControlMetadata(actionKey, selectedStyle);
        //重新展现列表
        showList(pageName, actionKey);
        StopWatchUtils.stopWatchTime(stopWatch,AbstractMenuListPlugin.class,"clickActiveOrder",pageName);
    }

    /**
     * 刷新父容器视图列表
     */
    public void refreshParentView(){}

    protected abstract void showList(String pageName, String actionKey);
}
