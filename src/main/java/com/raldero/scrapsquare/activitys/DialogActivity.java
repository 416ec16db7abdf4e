/*
 * Shows one of five dialog panels, chosen by the integer "Type" extra, and sets the header image
 * to match. onCreate picks the panel and puts a shadow behind the third layer. onResume then runs
 * a two-stage entry animation: layers one and two slide in, and when layer one ends, the header
 * fades in and layer three slides in. All button taps go through one xUtils @Event handler. Most
 * buttons just close the dialog. The address form checks three fields and returns them as this
 * activity's result.
 */
package com.raldero.scrapsquare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.view.ViewUtils;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_dialog)
public class DialogActivity extends BaseActivity {
    /**
     * Values for the "Type" extra. When the extra is missing, onCreate falls back to TYPE_ADDRESS.
     */
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAILURE = 2;
    public static final int TYPE_ADDRESS = 3;
    public static final int TYPE_VOTE = 4;
    public static final int TYPE_POST = 5;
    @ViewInject(R.id.img_dialog_back)
    private ImageView img_back;
    @ViewInject(R.id.img_dialog_nofity)
    private ImageView img_nofity;
    @ViewInject(R.id.rl_dialog_layer01)
    private RelativeLayout rl_layer_01;
    @ViewInject(R.id.rl_dialog_layer02)
    private RelativeLayout rl_layer_02;
    @ViewInject(R.id.rl_dialog_layer03)
    private RelativeLayout rl_layer_03;

    @ViewInject(R.id.ll_dialog_success)
    private LinearLayout ll_success;
    @ViewInject(R.id.ll_dialog_failure)
    private LinearLayout ll_failure;
    @ViewInject(R.id.ll_dialog_userinfo)
    private LinearLayout ll_address;
    @ViewInject(R.id.ll_dialog_vote)
    private LinearLayout ll_vote;
    @ViewInject(R.id.ll_dialog_post_del)
    private LinearLayout ll_post;

    @ViewInject(R.id.rl_dialog_success_close)
    private RelativeLayout rl_success_close;
    @ViewInject(R.id.rl_failure_post)
    private RelativeLayout rl_failure_post;
    @ViewInject(R.id.rl_failure_close)
    private RelativeLayout rl_failure_close;
    @ViewInject(R.id.rl_dialog_addr_commit)
    private RelativeLayout rl_addr_submit;
    @ViewInject(R.id.rl_dialog_vote_fialer)
    private RelativeLayout rl_vote_sure;
    @ViewInject(R.id.rl_post_cancle)
    private RelativeLayout rl_post_cancle;
    @ViewInject(R.id.rl_post_del)
    private RelativeLayout rl_post_del;

    @ViewInject(R.id.tv_userinfo_name)
    private EditText et_userName;
    @ViewInject(R.id.tv_userinfo_phone)
    private EditText et_userPhone;
    @ViewInject(R.id.tv_userinfo_addr)
    private EditText et_userAddr;
    /**
     * Set only in onCreate from the intent, and read only by the switch below it.
     */
    private int showType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // A value outside 1 to 5 matches no case, so no panel or header image is set, but the
        // shadow and animations still run.
        showType=intent.getIntExtra("Type", TYPE_ADDRESS);
        switch (showType) {
        case TYPE_SUCCESS:
            ll_success.setVisibility(View.VISIBLE);
            img_nofity.setBackgroundResource(R.drawable.text_exchagesuceeded_text);
            break;
        case TYPE_FAILURE:
            ll_failure.setVisibility(View.VISIBLE);
            img_nofity.setBackgroundResource(R.drawable.text_exchagesfailed_text);
            break;
        case TYPE_ADDRESS:
            ll_address.setVisibility(View.VISIBLE);
            img_nofity.setBackgroundResource(R.drawable.text_youraddress_text);
            break;
        case TYPE_VOTE:
            ll_vote.setVisibility(View.VISIBLE);
            img_nofity.setBackgroundResource(R.drawable.text_votefailed_text);
            break;
        case TYPE_POST:
            ll_post.setVisibility(View.VISIBLE);
            img_nofity.setBackgroundResource(R.drawable.text_votefailed_text);
            break;
        }
        // Only layer three gets a shadow, and it is bound before the first animation starts.
        initShadow(rl_layer_03);
    }

    public void initShadow(View v) {
        // r is 5dp in pixels and is passed as both trailing offsets of bindShadowHelper; the
        // shadow radius itself is 0dp converted.
        int r = ViewUtils.dip2px(DialogActivity.this, 5 );
        ShadowViewHelper.bindShadowHelper(
                new ShadowProperty().setShadowColor(85805056).setShadowRadius(ViewUtils.dip2px(DialogActivity.this, 0 )), v, r,
                r);
    }

    @Override
    protected void onResume() {
        super.onResume();
    // Running this from onResume rather than onCreate replays the entry animation each time the
    // activity comes back to the foreground.
    initAnimToLayer();
    }

    private void initAnimToLayer() {
        // setAnimation attaches the animations rather than starting them directly, so they play as
        // the views are drawn.
        Animation layer01 = AnimationUtils.loadAnimation(DialogActivity.this, R.anim.downin);
        Animation layer02 = AnimationUtils.loadAnimation(DialogActivity.this, R.anim.upin);
        rl_layer_01.setAnimation(layer01);
        rl_layer_02.setAnimation(layer02);
        // Only layer one's end starts the second stage; how long layer two takes does not delay
        // it.
        layer01.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation alpha=AnimationUtils.loadAnimation(DialogActivity.this, R.anim.alpha_show);
                img_nofity.setAnimation(alpha);
                // A fresh downin instance is loaded for layer three instead of reusing layer01, so
                // it gets its own listener and timing.
                Animation layer03 = AnimationUtils.loadAnimation(DialogActivity.this, R.anim.downin);
                rl_layer_03.setAnimation(layer03);
                layer03.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Layer three and the header are made visible only after layer three's
                        // animation finishes, so they are not left visible at a pre-animation
                        // position.
                        rl_layer_03.setVisibility(View.VISIBLE);
                        img_nofity.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Event(value = { R.id.rl_dialog_success_close, R.id.rl_failure_post, R.id.rl_failure_close, R.id.rl_dialog_addr_commit,
                     R.id.rl_dialog_vote_fialer,R.id.rl_post_cancle,R.id.rl_post_del,R.id.img_dialog_back})
    private void onButtonClick(View view) {
        switch (view.getId()) {
        case R.id.rl_dialog_success_close:
            finish();
            break;
        case R.id.rl_failure_post:
            // The failure panel's post button opens CreatePosts and closes this dialog, so going
            // back from there skips it.
            Intent intent = new Intent(DialogActivity.this, CreatePosts.class);
            startActivity(intent);
            finish();
            break;
        case R.id.rl_failure_close:
           finish();
           break; 
        case R.id.rl_dialog_addr_commit:
            // The checks run in the order name, phone, address, and only the first empty field is
            // reported. Values are trimmed first, so a name of "  " counts as empty and shows the
            // name prompt.
            if(!TextUtils.isEmpty(et_userName.getText().toString().trim())){
               if(!TextUtils.isEmpty(et_userPhone.getText().toString().trim())) {
                  if(!TextUtils.isEmpty(et_userAddr.getText().toString().trim())){
                      commitUserAddrInfo();
                  }else{
                      showToast("请填写地址");
                  }
               }else{
                   showToast("请填写手机号"); 
               }
            }else{
                showToast("请填写姓名");
            }
           break;
        case R.id.rl_dialog_vote_fialer:
            finish();
            break;
        case R.id.rl_post_cancle:
            finish();
            break;
        case R.id.rl_post_del:
            delpost();
            break;
        case R.id.img_dialog_back:
            finish();
            break;
        }
    }

    private void delpost() {
        
    }

    /**
     * Puts the trimmed name, phone and address under userName, userPhone and userAddr, sets result
     * code 3 and closes.
     */
    private void commitUserAddrInfo() {
        Intent data=new Intent();
        data.putExtra("userName", et_userName.getText().toString().trim());
        data.putExtra("userPhone", et_userPhone.getText().toString().trim());
        data.putExtra("userAddr", et_userAddr.getText().toString().trim());
        setResult(3, data);
        finish(); 
    }
}
