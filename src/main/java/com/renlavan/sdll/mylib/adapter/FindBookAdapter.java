/*
 * Shows found books as rows with a cover, title, author and one extra line whose content depends
 * on findType. setData supplies the books and setFindType picks the mode before the list is
 * refreshed; getView reads both. Type 1 shows the loan count and hides the library line, and any
 * other value shows the creation date and the source library name. Covers load from the configured
 * base image URL through the shared ImageLoader, with a placeholder drawable when the path cannot
 * be used.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.FindBook;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 找书adapter
 */
public class FindBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<FindBook> findbookList;
    /**
     * Selects the row mode; it starts at 0, which gives the date-and-library layout until it is
     * set to 1.
     */
    private int findType;

    public FindBookAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setFindType(int findType) {
        this.findType = findType;
    }

    public void setData(List<FindBook> bookList) {
        this.findbookList = bookList;
    }

    @Override
    public int getCount() {
        return findbookList == null ? 0 : findbookList.size();
    }

    @Override
    public Object getItem(int position) {
        return findbookList == null ? null : findbookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps the layout
            // parameters from its XML; the list view attaches it itself.
            convertView = inflater.inflate(R.layout.layout_find_book_item, parent, false);
            holder = new ViewHolder();
            holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_find_book);
            holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_find_book_name);
            holder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_find_book_auther);
            holder.textBookExtinfo = (TextView) convertView.findViewById(R.id.item_text_find_book_extinfo);
            holder.textBookFromlib = (TextView) convertView.findViewById(R.id.item_text_find_book_lib);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String sImage = findbookList.get(position).getBookjpgs();
        // Only a non-empty path starting with "/" is treated as a server path. Anything else,
        // including null, shows no_img.
        if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
            // The base URL is joined into the format pattern and the path replaces %s, e.g. base
            // URL then "/a.jpg".
            String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
            Log.e("imgUrl", imgUrl);
            ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
        } else {
            holder.imageBook.setImageResource(R.drawable.no_img);
        }

        holder.textBookName.setText(findbookList.get(position).getTitle());
        //作者
        holder.textBookAuther.setText(findbookList.get(position).getAuthor());
        // Both branches set the library line's text and visibility, so a row recycled from the
        // other mode still shows correctly.
        if (findType == 1) {//找书
            holder.textBookExtinfo.setText(context.getResources().getString(R.string.loan_counts_prefix) + findbookList.get(position).getLoancount());
            holder.textBookFromlib.setText("");
            holder.textBookFromlib.setVisibility(View.GONE);
        } else {//书源页面
            holder.textBookExtinfo.setText(findbookList.get(position).getCreatedate());
            holder.textBookFromlib.setVisibility(View.VISIBLE);
            holder.textBookFromlib.setText(context.getResources().getString(R.string.book_from_lib) + findbookList.get(position).getLibname());
        }

        return convertView;
    }

    /**
     * Caches the row's views found once at inflation, so reused rows skip the lookups.
     */
    class ViewHolder {
        ImageView imageBook;

        TextView textBookName;

        TextView textBookAuther;

        TextView textBookFromlib;

        TextView textBookExtinfo;

    }
}
