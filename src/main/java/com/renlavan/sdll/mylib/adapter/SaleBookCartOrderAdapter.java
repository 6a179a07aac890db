/*
 * Drives a two-level expandable list for a sale-book order. Each group is one SaleBookOrderByLib,
 * labelled with its libname and item count, and its children are that group's SaleBookCartItem
 * entries. setData only stores the list; the count and lookup methods read it with null checks,
 * while getGroupView and getChildView index it directly. Each child row shows cover, title, unit
 * price, quantity and line total, with money rounded to two decimals half up. selectList and
 * selectGroupMap are exposed to callers through their getters.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.SaleBookCartItem;
import com.renlavan.sdll.mylib.data.SaleBookOrderByLib;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleBookCartOrderAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SaleBookOrderByLib> saleBookCartItemByLibLst;
    private List<Long> selectList;
    private Map<String, List<SaleBookCartItem>> selectGroupMap;
    /**
     * Creates selectList and selectGroupMap empty so their getters never return null.
     */
    public SaleBookCartOrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectList=new ArrayList<>();
        selectGroupMap=new HashMap<>();
    }

    /**
     * Stores the reference as given; nothing is copied and no refresh is triggered here.
     */
    public void setData(List<SaleBookOrderByLib> saleBookCartItemByLibLst) {
        this.saleBookCartItemByLibLst = saleBookCartItemByLibLst;
    }

    public List<Long> getSelectList() {
        return selectList;
    }

    public Map<String, List<SaleBookCartItem>> getSelectGroupMap() {
        return selectGroupMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Checks the group index and a null list, but passes childPosition to the item list's get
        // unchecked.
        return groupPosition < getGroupCount() && saleBookCartItemByLibLst != null ?saleBookCartItemByLibLst.get(groupPosition).getCartItemLst().get(childPosition):null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are their positions within the group; hasStableIds reports these as stable.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reads the list without a null check, so it relies on setData having stored a non-null
        // list.
        List<SaleBookCartItem> cartItemLst = saleBookCartItemByLibLst.get(groupPosition).getCartItemLst();
        ViewHolderChild holder=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.layout_salebookcart_order_libitems,null);
            holder=new ViewHolderChild();
            holder.imageCover=(ImageView)convertView.findViewById(R.id.item_image_cover);
            holder.textBookName=(TextView)convertView.findViewById(R.id.item_text_book_name);
            holder.textSalePrice=(TextView)convertView.findViewById(R.id.item_text_book_saleprice);
            holder.textBuyNum=(TextView)convertView.findViewById(R.id.item_text_book_buyNum);
            holder.textCaclPrice=(TextView)convertView.findViewById(R.id.item_text_book_caclPrice);

            convertView.setTag(holder);
        }else {
            holder=(ViewHolderChild)convertView.getTag();
        }
        SaleBookCartItem cartItem = cartItemLst.get(childPosition);
        String sImage = cartItem.getImageCover();
        // An empty cover path, or one without a leading '/', falls back to the no_img drawable,
        // which also replaces any image left in a recycled row.
        if (sImage == null || sImage.equals("")||!sImage.startsWith("/")) {
            holder.imageCover.setImageResource(R.drawable.no_img);
        }else{
            String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s",
                    sImage);
            Log.e("imgUrl",imgUrl);
            ImageLoader.getInstance().displayImage(
                    imgUrl, holder.imageCover,
                    ImageLoadUtils.getOptions());
        }
        holder.textBookName.setText(cartItem.getTitle());
        // Unit price at scale 2 HALF_UP: for example, 12.345 shows as ￥12.35.
        holder.textSalePrice.setText("￥"+cartItem.getSalePrice().setScale(2, RoundingMode.HALF_UP));
        holder.textBuyNum.setText(""+cartItem.getBuyNum());
        // The line total multiplies the unrounded price by buyNum's int value before rounding:
        // 12.345 × 3 = 37.035, shown as ￥37.04 rather than 12.35 × 3 = 37.05.
        holder.textCaclPrice.setText("￥"+cartItem.getSalePrice().multiply(new BigDecimal(cartItem.getBuyNum().intValue())).setScale(2, RoundingMode.HALF_UP));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a group index past the end or before setData, so getChildrenCountTotal can
        // call it for every group.
        return groupPosition < getGroupCount() && saleBookCartItemByLibLst != null ?saleBookCartItemByLibLst.get(groupPosition).getCartItemLst().size():0;

    }

    /**
     * Sums child counts across all groups; groups of 2 and 3 items give 5, and the result is 0
     * before setData.
     */
    public int getChildrenCountTotal() {
        int totalCount=0;
        if(saleBookCartItemByLibLst!=null){
            for(int i=0;i<getGroupCount();i++){
                totalCount+=getChildrenCount(i);
            }
        }
        return totalCount;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return saleBookCartItemByLibLst == null ?null:saleBookCartItemByLibLst.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return saleBookCartItemByLibLst == null ? 0:saleBookCartItemByLibLst.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SaleBookOrderByLib saleBookOrderByLib = saleBookCartItemByLibLst.get(groupPosition);
        ViewHolderParent holder=null;
        if (convertView==null){
            convertView=inflater.inflate(R.layout.layout_salebookcart_order_lib,null);
            holder=new ViewHolderParent();
            holder.textLibName=(TextView)convertView.findViewById(R.id.item_text_libname);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolderParent)convertView.getTag();
        }
        // The label is libname followed by the item count in parentheses; a library with 3 items
        // shows as name(3).
        holder.textLibName.setText(saleBookOrderByLib.getLibname()+"("+saleBookOrderByLib.getCartItemLst().size()+")");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so a given id refers to the same group or child only while the list
        // keeps its order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolderParent{
        TextView textLibName;
    }

    class ViewHolderChild{
        ImageView imageCover;
        TextView textBookName;
        TextView textSalePrice;
        TextView textBuyNum;
        TextView textCaclPrice;
        LinearLayout layoutShow;
        ImageView imageSubstract;
        EditText editNewBuyNum;
        ImageView imageAdd;
        RelativeLayout layoutEdit;
        Button btnModify;
        Button btnDelete;
    }
}
