/*
 * Shows DaPei entries in a RecyclerView, each a HashMap with DDesc, MainPic, ID and Favorite keys.
 * onBindViewHolder fills a row from the map at its position, opens ItemDaiPeiView with that ID
 * when the image is tapped, and flips the favorite state when the favorite area is tapped by a
 * logged-in user. The toggle sends an add or delete request through ItemFavorite and changes the
 * row's map and icon at once, without waiting for the server's reply.
 */
package com.xiao.administrator.myuseclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.xiao.administrator.taolego.ItemDaiPeiView;
import com.xiao.administrator.taolego.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DaiPeiShowAdapter extends RecyclerView.Adapter<DaiPeiShowAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<HashMap<String,String>> mdatas;
    private LayoutInflater mLayoutInflater;
    /**
     * One ItemFavorite shared by all rows; each toggle starts its own background request through
     * it.
     */
    com.xiao.administrator.myuseclass.ItemFavorite MyFavorite = new com.xiao.administrator.myuseclass.ItemFavorite();


    /**
     * Caches the four views of a show_itemsdapei_line row so binding does not look them up again.
     */
    class MyViewHolder  extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;
        RelativeLayout fRelativeLayout;
        ImageView fImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.show_itemsdapei_line_DaPeiDesc);
            iv = (ImageView) itemView.findViewById(R.id.show_itemsdapei_line_MainImg);
            fRelativeLayout = (RelativeLayout)itemView.findViewById(R.id.show_itemsdapei_line_Favorite);
            fImage = (ImageView)itemView.findViewById(R.id.show_itemsdapei_line_Favorite_Img);
        }

    }

    /**
     * Keeps the caller's list by reference, so the adapter and the caller work on the same maps,
     * and getItemCount follows the list's current size.
     */
    public DaiPeiShowAdapter(Context context, ArrayList<HashMap<String,String>> data) {
        mContext = context;
        mdatas = data;
        mLayoutInflater = LayoutInflater.from(context);
    }
    //1.传入parent，但不附加到父布局（attachToRoot为false）
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.show_itemsdapei_line,parent,false);
        return new MyViewHolder(view);
    }
    //2.绑定数据
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // map is the object stored in mdatas, so the put calls in the click handler change the
        // list's data directly, and a later rebind shows the new Favorite value.
        final HashMap<String,String> map = mdatas.get(position);
        holder.tv.setText(map.get("DDesc").toString());
        //使用imageLoader
        imageLoader
                .getInstance(3, imageLoader.Type.LIFO)
                .loadImage(map.get("MainPic"), holder.iv);
        holder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i("abc:", "click:" + position);
                Intent intent = new Intent(mContext, ItemDaiPeiView.class);
                // 通过Bundle对象存储需要传递的数据
                // 把bundle对象assign给Intent
                Bundle bundle = new Bundle();
                // Only the entry's ID is passed, under the extras key "ID".
                bundle.putString("ID", map.get("ID"));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Only the exact string "1" shows the favorite icon; "0" or any other value shows the
        // not-favorite icon.
        if(map.get("Favorite").equals("1")){
            holder.fImage.setImageResource(R.drawable.favorite_icon_yes_in);
        }else{
            holder.fImage.setImageResource(R.drawable.favorite_icon_no_in);
        }
        holder.fRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                LoginService loginService = AlibabaSDK.getService(LoginService.class);
                // Without a logged-in session the tap does nothing; the session's user ID is sent
                // as MemberID.
                Session MySession =loginService.getSession();
                //判断是否登陆了
                if(MySession!=null&&MySession.isLogin()){

                    //改变图标
                    if ((map.get("Favorite")).equals("1") ){
                        //删除收藏
                        MyFavorite.DeleteDaPeiFavorite(map.get("ID"),MySession.getUserId());
                        // The icon and map change right away, while the request runs in the
                        // background and its reply is not read here.
                        holder.fImage.setImageResource(R.drawable.favorite_icon_no_in);
                        //更新map收藏状态状态
                        map.put("Favorite","0");
                    }else{
                        //添加收藏
                        MyFavorite.AddDaPeiFavorite(map.get("ID"),MySession.getUserId());
                        holder.fImage.setImageResource(R.drawable.favorite_icon_yes_in);
                        //更新map收藏状态状态
                        map.put("Favorite","1");

                    }
                    //把更新后的HashMap写回列表
                    mdatas.set(position,map);

                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return mdatas.size();
    }

}
