/*
 * Binds a list of book orders to a list view, one row per order, with a nested grid of that
 * order's books built by a fresh SendBookOrderBookAdapter on every bind. The caller supplies the
 * list with setData and toggles the status panel with setShowStatus. Both setters only store the
 * value, so changes appear when rows are next bound. Rows whose status is 1 show cancel and pay
 * buttons, and their clicks go to the OrderListener given to the constructor with either the order
 * number or the whole order.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.view.MyGridView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.SendBookHomeOrder;

import java.util.List;

/***
 * 送书上门订单列表Adapter
 * 
 */
public class SendBookHomeOrdersAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference and null until setData is called; getCount then reports zero, so getView
	 * is not asked for rows.
	 */
	private List<SendBookHomeOrder> orderList;
	/**
	 * Read on every getView call, so a change applies only to rows bound after it.
	 */
	private boolean showStatus = false;
	/**
	 * Invoked from the button clicks without a null check, so a non-null listener is expected
	 * whenever status-1 orders can be shown.
	 */
	private OrderListener listener;

	public SendBookHomeOrdersAdapter(Context context, OrderListener btnListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = btnListener;
	}

	@Override
	public int getCount() {
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is not range-checked; an index outside the list throws from List.get.
		return orderList == null ? null : orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying an
		// order.
		return position;
	}

	public void setData(List<SendBookHomeOrder> orderList) {
		this.orderList = orderList;
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child lookups run only for a newly inflated row; a recycled row reuses the holder kept
		// in its tag, so every field below must be set on each call or values from another order
		// would remain.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.layout_send_book_home_lists,
					parent, false);
			holder = new ViewHolder();
			holder.textOrderName = (TextView) convertView
					.findViewById(R.id.text_order_name);
			holder.textOrderPhoneNumber = (TextView) convertView
					.findViewById(R.id.text_order_phone_number);
			holder.textOrderAddress = (TextView) convertView
					.findViewById(R.id.text_order_address);
			holder.textOrderDeliverCompany = (TextView) convertView
					.findViewById(R.id.text_order_deliver_company);
			holder.textOrderNo = (TextView) convertView
					.findViewById(R.id.text_order_no);
			holder.textOrderPay = (TextView) convertView
					.findViewById(R.id.text_order_pay);
			holder.textOrderAddTime = (TextView) convertView
					.findViewById(R.id.text_order_add_time);
			holder.btnCancelOrder = (Button) convertView
					.findViewById(R.id.btn_cancel_order);
			holder.bridBook = (MyGridView) convertView
					.findViewById(R.id.grid_books);
			holder.layoutOrderStatus = (LinearLayout) convertView
					.findViewById(R.id.layout_order_status);
			holder.textOrderStatus = (TextView) convertView
					.findViewById(R.id.text_order_status);
			holder.textSendBookType = (TextView) convertView
					.findViewById(R.id.text_send_book_type);
			holder.btnPayOrder = (Button) convertView
					.findViewById(R.id.btn_pay);
			holder.layoutItemOrder = (LinearLayout) convertView
					.findViewById(R.id.layout_item_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SendBookHomeOrder order = orderList.get(position);

		// 每间隔奇偶行时前背景色进行更换,奇行背景色为白色,偶行背景色为f7f7f7
		if (position % 2 == 0) {
			holder.layoutItemOrder.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		} else {
			holder.layoutItemOrder.setBackgroundColor(context.getResources()
					.getColor(R.color.color_f7f7f7));
		}

		holder.textOrderName.setText(order.getPointName());
		holder.textOrderPhoneNumber.setText(order.getPointPhone());
		// Joins province, city, region and street address with no separator; a null part appears
		// as the text null.
		holder.textOrderAddress.setText(order.getProvince() + order.getCity()
				+ order.getRegion() + order.getPointAddr());
		holder.textOrderDeliverCompany.setText(order.getDeliveryName());
		holder.textOrderNo.setText(order.getOrderno());
		holder.textOrderAddTime.setText(order.getAddTime());
		// Shown in its plain String.valueOf form, with no currency sign or rounding.
		holder.textOrderPay.setText(String.valueOf(order.getPointPrice()));

		int status = orderList.get(position).getStatus();
		// Only status 1 offers cancel and pay; other statuses must hide both buttons explicitly,
		// because a recycled row may have shown them.
		if (status == 1) {
			holder.btnCancelOrder.setVisibility(View.VISIBLE);
			holder.btnPayOrder.setVisibility(View.VISIBLE);
		} else {
			holder.btnCancelOrder.setVisibility(View.GONE);
			holder.btnPayOrder.setVisibility(View.GONE);
		}
		// 取消订单
		holder.btnCancelOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is read when the click happens, not when the row was bound, so after
				// setData swaps the list this position selects from the new one.
				listener.onCancelOrder(orderList.get(position).getOrderno());
			}
		});
		// 支付订单
		holder.btnPayOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPayOrder(orderList.get(position));
			}
		});

		holder.textOrderStatus.setText(order.getStatusDesc());
		// Type 1 gets the first label; any other value, including 0, gets the second.
		if (orderList.get(position).getSendBookType() == 1) {
			holder.textSendBookType.setText("找齐再送");
		} else {
			holder.textSendBookType.setText("先到先送");
		}
		// Visibility comes from the shared flag for every row, whatever each order's own status
		// is.
		if (showStatus) {
			holder.layoutOrderStatus.setVisibility(View.VISIBLE);
		} else {
			holder.layoutOrderStatus.setVisibility(View.GONE);
		}

		// A new adapter per bind makes the grid always show this order's items; a null item list
		// gives an empty grid because the inner getCount returns 0.
		SendBookOrderBookAdapter adapter = new SendBookOrderBookAdapter(context);
		adapter.setData(orderList.get(position).getItemList());
		holder.bridBook.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Caches the child view lookups of one inflated row and lives in that row's tag.
	 */
	class ViewHolder {
		TextView textOrderName;
		TextView textOrderPhoneNumber;
		TextView textOrderAddress;
		TextView textOrderDeliverCompany;
		TextView textOrderNo;
		TextView textOrderPay;
		TextView textOrderAddTime;
		Button btnCancelOrder;
		MyGridView bridBook;
		LinearLayout layoutOrderStatus;
		TextView textOrderStatus;
		TextView textSendBookType;
		Button btnPayOrder;
		LinearLayout layoutItemOrder;
	}

	/**
	 * Both callbacks are called on the UI thread from button clicks.
	 */
	public interface OrderListener {
		// 取消订单
		public void onCancelOrder(String orderno);

		// 支付订单
		public void onPayOrder(SendBookHomeOrder order);
	}

}
