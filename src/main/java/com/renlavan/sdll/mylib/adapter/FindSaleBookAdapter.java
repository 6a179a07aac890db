/*
 * Lists sale book holdings, each row showing a cover or a text placeholder, title, price, stock
 * count, condition text and update time. setData supplies the holdings, and getView binds them,
 * reusing rows through a ViewHolder kept as the tag. The adapter also owns two lists for placing
 * an order, item ids and order DTOs, which it only creates and hands out through its getters.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BookSaleHoldingWithLibinfo;
import com.renlavan.sdll.mylib.data.ReceiveBookOrderDTO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索书目适配器
 */
public class FindSaleBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<BookSaleHoldingWithLibinfo> bookSaleHoldingWithLibinfoList;
    //下单使用
    private ArrayList<String> itemidLst = new ArrayList<String>();
    /**
     * Both order lists are created once with the adapter and live as long as it does.
     */
    private ArrayList<ReceiveBookOrderDTO> ordLst = new ArrayList<ReceiveBookOrderDTO>();


    Map<Integer, Boolean> selectRecord = new HashMap<>();

    public FindSaleBookAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<BookSaleHoldingWithLibinfo> bookSaleHoldingWithLibinfoList) {
        this.bookSaleHoldingWithLibinfoList = bookSaleHoldingWithLibinfoList;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty.
        return bookSaleHoldingWithLibinfoList == null ? 0 : bookSaleHoldingWithLibinfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position rather than the holding at that position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returns the adapter's own list, not a copy, so ids a caller adds are seen by every later
     * caller.
     */
    public ArrayList<String> getItemidLst() {
        return itemidLst;
    }

    /**
     * Returns the adapter's own order list, not a copy, so entries a caller adds stay in it for
     * every later caller.
     */
    public ArrayList<ReceiveBookOrderDTO> getOrderLst() {
        return ordLst;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_find_sale_book, null);
            holder = new ViewHolder();

            holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
            holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
            holder.textBookPrice = (TextView) convertView.findViewById(R.id.item_text_book_price);
            holder.textBookStockNum = (TextView) convertView.findViewById(R.id.item_text_book_stock_num);
            holder.textBookPingXiang = (TextView) convertView.findViewById(R.id.item_text_book_ping_xiang);
            holder.textBookUpdateTime = (TextView) convertView.findViewById(R.id.item_text_book_update_time);
            holder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
            holder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String sImage = bookSaleHoldingWithLibinfoList.get(position).getImageCover();
        // A usable cover path must be non-empty and start with "/"; then the image view is shown
        // and the placeholder hidden. Otherwise the placeholder layout shows the title in place of
        // a cover. Both branches set both visibilities, because a recycled row may carry the other
        // state.
        if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
            holder.imageBook.setVisibility(View.VISIBLE);
            holder.layoutShowNoImage.setVisibility(View.GONE);
            // The base image URL and the cover path are joined, e.g. base URL then "/c.jpg".
            String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
            Log.e("imgUrl", imgUrl);
            ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
        } else {
            holder.imageBook.setVisibility(View.GONE);
            holder.layoutShowNoImage.setVisibility(View.VISIBLE);
            String title = bookSaleHoldingWithLibinfoList.get(position).getTitle();
            holder.textCoverTitle.setText(title);
        }
        holder.textBookName.setText(bookSaleHoldingWithLibinfoList.get(position).getTitle());
        holder.textBookPrice.setText(bookSaleHoldingWithLibinfoList.get(position).getPrice());
        // The stock count is turned into text with String.valueOf, so a count of 3 shows as "3".
        holder.textBookStockNum.setText(String.valueOf(bookSaleHoldingWithLibinfoList.get(position).getStockNum()));
        holder.textBookPingXiang.setText(bookSaleHoldingWithLibinfoList.get(position).getPingXiang());
        holder.textBookUpdateTime.setText(bookSaleHoldingWithLibinfoList.get(position).getUpdateTime());
        return convertView;
    }

    class ViewHolder {
        ImageView imageBook;
        TextView textBookName;
        TextView textBookPrice;
        TextView textBookStockNum;
        TextView textBookPingXiang;
        TextView textBookUpdateTime;
        TextView textCoverTitle;
        LinearLayout layoutShowNoImage;
    }
}
