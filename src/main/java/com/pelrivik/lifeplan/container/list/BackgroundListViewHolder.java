/*
 * Binds one background card by loading a drawable resource, named by the item's bg_name, into a
 * square image view with Glide. Clicks anywhere on the row go to the shared MainListClickListener
 * with the holder's adapter position.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.BackgroundData;
import com.pelrivik.lifeplan.view.custom.SquareImageView;

public class BackgroundListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;
    SquareImageView imgContents;

    public BackgroundListViewHolder(View view, MainListClickListener clickListener) {
        super(view);
        this.clickListener = clickListener;
        view.setOnClickListener(this);

        initView(view);
        setBtnClickListener();
    }

    public void initView(View view){
        imgContents = view.findViewById(R.id.imgContents);
    }

    public void setBtnClickListener(){
    }

    public void setData(BackgroundData item, Context mContext){
        String bg_name = item.bg_name;

        String path = "android.resource://" + mContext.getString(R.string.app_package) + "/drawable/" + bg_name;
        Uri uriLocalImage = Uri.parse(path);

        // A half-size thumbnail is shown first, then the full image, center-cropped to fill the
        // square.
        Glide.with(mContext).load(uriLocalImage).thumbnail(0.5f).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgContents);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) during a pending layout change,
        // and that value is passed on unchanged.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
