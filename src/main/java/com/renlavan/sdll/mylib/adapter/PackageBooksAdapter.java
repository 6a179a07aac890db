/*
 * Fills a grid with one cell per book in an order, showing either the cover image or a text
 * placeholder holding the title, with the title again below. Package and return-order rows each
 * create a fresh instance with their order's item list, and the adapter only reads the list passed
 * to setData.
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
import com.renlavan.sdll.mylib.data.Orderitem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageBooksAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Orderitem> itemList;

    public PackageBooksAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero cells.
        return itemList == null ? 0 : itemList.size();
    }

    Map<Integer, Boolean> selectRecord = new HashMap<Integer, Boolean>();

    @Override
    public Object getItem(int i) {
        return itemList == null ? null : itemList.get(i);
    }

    public void setData(List<Orderitem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the root layout attributes in the item XML are not
            // applied as layout params.
            convertView = inflater.inflate(R.layout.layout_package_books_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
            viewHolder.imageBookSelect = (ImageView) convertView.findViewById(R.id.item_image_book_select);
            viewHolder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
            viewHolder.textBookAuther = (TextView) convertView.findViewById(R.id.item_text_book_auther);
            viewHolder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
            viewHolder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The author line is hidden on every bind.
        viewHolder.textBookAuther.setVisibility(View.GONE);

        String sImage = itemList.get(position).getBookjpgs();
        // Only a non-empty path starting with "/" counts as a cover and is appended to the
        // configured base image URL, e.g. "/c/1.jpg" becomes the base followed by "/c/1.jpg";
        // null, empty or any other value shows the title placeholder instead.
        if (sImage != null && !sImage.equals("") && sImage.startsWith("/")) {
            viewHolder.imageBook.setVisibility(View.VISIBLE);
            viewHolder.layoutShowNoImage.setVisibility(View.GONE);
            String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
            // Every built image URL is logged at error level on each bind.
            Log.e("imgUrl",imgUrl);
            // The image loader fills the recycled ImageView using the shared display options.
            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.imageBook, ImageLoadUtils.getOptions());

        } else {
            // Each branch sets both the image and the placeholder visibility, so a recycled cell
            // never shows both or neither.
            viewHolder.imageBook.setVisibility(View.GONE);
            viewHolder.layoutShowNoImage.setVisibility(View.VISIBLE);
            String title = itemList.get(position).getTitle();
            viewHolder.textCoverTitle.setText(title);
        }
        //书名
        viewHolder.textBookName.setText(itemList.get(position).getTitle());

        return convertView;
    }


    /**
     * Holds a cell's child views so lookups run once per inflated cell.
     */
    class ViewHolder {
        ImageView imageBook;
        ImageView imageBookSelect;
        TextView textBookName;
        TextView textBookAuther;
        LinearLayout layoutShowNoImage;
        TextView textCoverTitle;
    }

}
