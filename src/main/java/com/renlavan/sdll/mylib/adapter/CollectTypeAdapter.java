/*
 * Lists book categories, each row showing a category name and its book count. Rows reuse the
 * recycled view and its ViewHolder, and are bound from the list given to setData.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BookType;

import java.util.List;

public class CollectTypeAdapter extends BaseAdapter {
    private boolean isEdit = false;
    private List<BookType> bookTypes;
    private Context context;
    private LayoutInflater inflater;



    public CollectTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setData(List<BookType> bookTypes) {
        this.bookTypes = bookTypes;
    }

    @Override
    public int getCount() {
        return bookTypes == null ? 0 : bookTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the category at the position, or null when no data has been set.
        return bookTypes == null ? null : bookTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View view,ViewGroup viewGroup){
        ViewHolder holder = null;
        if(view==null){
            view = inflater.inflate(R.layout.layout_collection_type_item,null);
            holder = new ViewHolder();

            holder.textBookCount = (TextView) view.findViewById(R.id.text_collection_number);
            holder.textBookType = (TextView) view.findViewById(R.id.text_collection_name);
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        // Appending the count to an empty string makes it a String, so setText treats it as text
        // rather than as a resource id.
        holder.textBookCount.setText(""+bookTypes.get(position).getCatenum()  );
        holder.textBookType.setText(bookTypes.get(position).getCatename());
        return view;
    }

    class ViewHolder{

        //书籍总数
        TextView textBookCount;
        //书籍类型名称
        TextView textBookType;
    }
}
