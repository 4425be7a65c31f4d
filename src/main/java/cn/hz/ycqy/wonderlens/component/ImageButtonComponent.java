/*
 * Shows a background image with text; tapping the image sends a check request to the item's
 * checkEndPoint. The request is composed with LogoUploader.scheduledResult() and handled by a
 * ResultSubscriber, and an expired result posts an ExpiredEvent on the event bus.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.ExpiredEvent;

public class ImageButtonComponent extends BaseComponent<NodeData.Item> {
    //背景图和文字
    private ImageView backgroundView;
    private TextView contentText;
    private View.OnClickListener clickListener = CheckClickListener.create(this);


    public ImageButtonComponent(Context context) {
        super(context);
    }


    void checkExpired(View view) {
        // 点击后检查过期情况
        // 请求结果. 正常 和过期
        Api api = callback.create(Api.class);
        api.check(item.checkEndPoint)
           .compose(LogoUploader.scheduledResult())
           .subscribe(new ResultSubscriber() {
               @Override
               public void _onNext(Object o) {
                   // The raw result is cast to MessageResult, and expired is tested before accept,
                   // so an expired result posts the event whatever accept holds.
                   onResult((MessageResult) o);
               }

               public void onResult(MessageResult result) {
                   if (result.expired) {
                       eventBus.post(new ExpiredEvent());
                   } else if (result.accept) {

                   } else {

                   }
               }
           });
    }


    @Override
    protected void bind() {
        // bind bg
        com.bumptech.glide.Glide.with(context)
             .load(item.image)
             .into(backgroundView);
        //bind contentString
        contentText.setText(item.contentAsString());

    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_image_button, null);
        //背景图
        backgroundView = (ImageView) rootView.findViewById(R.id.ivBackground);
        backgroundView.setOnClickListener(clickListener);
        //文字
        contentText = (TextView) rootView.findViewById(R.id.tvContent);


    }


}
