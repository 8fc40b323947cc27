/*
 * Binds CouponList entries to rows showing a coupon image, place, description, merchant count and
 * usage count. The items list is the one passed to the constructor, so addItem appends to the
 * caller's list and the caller then calls notifyDataSetChanged. Images load through
 * AsyncImageLoader, and each ImageView is tagged with its URL so that a late callback can find the
 * view by tag in the ListView. clear empties the loader's image map and the items and drops the
 * held references.
 */
package com.melrefen.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.entity.CouponList;
import com.melrefen.entity.Merchant;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ResultListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CouponList> items;
    /**
     * The ListView searched by tag when an image arrives; when null, the late update is skipped.
     */
    private View viewImage;

    public ResultListViewAdapter(Context context, List<CouponList> items, ListView viewImage) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewImage = viewImage;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<CouponList> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they come, so every field below is reset on each call, the
        // image tag included.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coupon_result_item, null);
        }
        ListViewHolder holder = new ListViewHolder();
        holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.image_item_1);
        // 异步加载图片，按URL标记的ImageView在加载完成后更新
        if (!StringUtils.isBlank(items.get(position).getCoupon().getDis_imgsrc100())) {
            String url = items.get(position).getCoupon().getDis_imgsrc100();
            // The tag ties the view to this URL; if the row is recycled for another coupon before
            // the image arrives, the image goes only to a view still tagged with this URL.
            holder.imageViewIcon.setTag(url);
            Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (viewImage != null) {
                        ImageView imageViewByTag = (ImageView) viewImage.findViewWithTag(imageUrl);
                        if (imageDrawable != null && imageViewByTag != null) {
                            imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
                        }
                    }
                }
            });
            // A null return means no bitmap yet, so the placeholder shows until the callback sets
            // the image.
            if (bitmap == null) {
                holder.imageViewIcon.setBackgroundResource(R.drawable.defaultuser);
            } else {
                holder.imageViewIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } else {
            // Clearing the tag keeps a recycled view from matching a URL it showed before.
            holder.imageViewIcon.setTag(null);
            holder.imageViewIcon.setBackgroundResource(R.drawable.defaultuser);
        }
        holder.couponName = (TextView) convertView.findViewById(R.id.text_item_1);
        holder.couponName.setText(items.get(position).getCoupon().getDis_place());
        holder.couponInfo = (TextView) convertView.findViewById(R.id.text_item_2);
        holder.couponInfo.setText(items.get(position).getCoupon().getDis_intro());
        List<Merchant> merchantList = new ArrayList<Merchant>();
        merchantList = items.get(position).getMerchants();
        holder.branch = (TextView) convertView.findViewById(R.id.text_item_3);
        // Merchant count placed between two strings, e.g. 3 merchants gives the prefix, "3", then
        // the suffix.
        holder.branch.setText(context.getString(R.string.coupon_merchant) + merchantList.size()
                + context.getString(R.string.coupon_home));
        holder.useInfo = (TextView) convertView.findViewById(R.id.text_item_4);
        holder.useInfo.setText(items.get(position).getCoupon().getDis_clicks() + context.getString(R.string.coupon_use));
        return convertView;

    }

    public void addItem(List<CouponList> list) {
        items.addAll(list);
    }

    private final class ListViewHolder {
        public ImageView imageViewIcon;
        public ImageView imgSplit;
        public TextView couponName;
        public TextView couponInfo;
        public TextView branch;
        public TextView useInfo;
    }

    /**
     * Called from the activity's onDestroy; afterwards items is null, so the adapter must not be
     * used again.
     */
    public void clear() {
        AsyncImageLoader.clearImageMap();
        if (items != null) {
            items.clear();
        }
        items = null;
        context = null;
        viewImage = null;
        System.gc();
    }
}
