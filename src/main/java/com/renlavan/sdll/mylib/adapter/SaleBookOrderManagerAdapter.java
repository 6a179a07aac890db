/*
 * Backs an ExpandableListView of sale orders. setData stores the orders; each order is a group,
 * and each entry of its getItems list is a child. Group rows show the order number, state, library
 * name, total and shipping price. Child rows are filled by SaleBookInfoAdapter.bindItem, so books
 * look the same as in the single-order list. The count and getter methods check positions against
 * the counts, while the view methods index the lists directly, relying on the list view asking
 * only for counted positions.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.SaleBookCartItem;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfo;

import java.util.List;

/**
 * 购书订单管理: one group per order, headed by its number, state, library and prices; its books
 * are the children.
 */
public class SaleBookOrderManagerAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SaleBookOrderWithLibinfo> orderList;

	public SaleBookOrderManagerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given, not copied. A null list shows no orders.
	 */
	public void setData(List<SaleBookOrderWithLibinfo> orderList) {
		this.orderList = orderList;
	}

	@Override
	public int getGroupCount() {
		// No groups until orders are set.
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group past the end, or an order whose item list is null, reports zero children. For
		// example, with three orders where the second has a null list, group 1 and group 3 both
		// report 0.
		List<SaleBookCartItem> items = groupPosition < getGroupCount()
				? orderList.get(groupPosition).getItems() : null;
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition < getGroupCount() ? orderList.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getChildrenCount already covers a missing group and a null item list, so when the check
		// passes both lists exist and the chained get is in range.
		return childPosition < getChildrenCount(groupPosition)
				? orderList.get(groupPosition).getItems().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at zero in each group, so they only tell children apart within one
		// order.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, not identities, so the view is told they are not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_manage_sale_book_order_header, null);
			holder = new GroupHolder();
			holder.textOrderNo = (TextView) convertView.findViewById(R.id.text_order_no);
			holder.textStatus = (TextView) convertView.findViewById(R.id.item_text_book_status);
			holder.textLibName = (TextView) convertView.findViewById(R.id.item_text_libname);
			holder.textTotalPrice = (TextView) convertView.findViewById(R.id.item_text_book_total_price);
			holder.textPointPrice = (TextView) convertView.findViewById(R.id.text_point_price);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The amounts are appended by string concatenation without formatting here, unlike the
		// child rows, which round the unit price to two places.
		SaleBookOrderWithLibinfo order = orderList.get(groupPosition);
		holder.textOrderNo.setText("订单号：" + order.getOrderno());
		holder.textStatus.setText(order.getStatusDesc());
		holder.textLibName.setText(order.getLibname());
		holder.textTotalPrice.setText("合计：￥" + order.getTotalPrice());
		holder.textPointPrice.setText("运费：￥" + order.getPointPrice());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_manage_sale_book_order_item, null);
			holder = new ChildHolder();
			holder.imageCover = (ImageView) convertView.findViewById(R.id.item_image_cover);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			holder.textSalePrice = (TextView) convertView.findViewById(R.id.item_text_book_saleprice);
			holder.textBuyNum = (TextView) convertView.findViewById(R.id.item_text_book_buyNum);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// The list view only asks for child positions below getChildrenCount, which is zero for a
		// null item list, so this chained lookup is reached only when the list exists.
		SaleBookCartItem item = orderList.get(groupPosition).getItems().get(childPosition);
		SaleBookInfoAdapter.bindItem(context, item, holder.imageCover, holder.textBookName,
				holder.textSalePrice, holder.textBuyNum);
		return convertView;
	}

	/**
	 * Book rows are selectable so the screen's child click listener runs.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		TextView textOrderNo;// 订单号
		TextView textStatus;// 订单状态
		TextView textLibName;// 书店
		TextView textTotalPrice;// 合计
		TextView textPointPrice;// 运费
	}

	class ChildHolder {
		ImageView imageCover;// 封面
		TextView textBookName;// 书名
		TextView textSalePrice;// 售价
		TextView textBuyNum;// 数量
	}
}
