/*
 * Shows a book's log entries as a vertical timeline. Each row gets a marker image and text colours
 * chosen by its place in the list, then the entry's name and operation time. The caller passes the
 * entries through setData and refreshes the list itself, and the list view drives getView.
 * getLogStatus is a standalone lookup from a numeric status code to a fixed label.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BookLog;

import java.util.List;

public class BookLogAdapter extends BaseAdapter {

	private List<BookLog> BookLogs;
	private LayoutInflater inflater;
	private Context context;

	public BookLogAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<BookLog> BookLogs) {
		this.BookLogs = BookLogs;
	}

	@Override
	public int getCount() {
		return BookLogs == null ? 0 : BookLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return BookLogs == null ? null : BookLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views. The lookups are cached in a
		// ViewHolder set as the view's tag, and a recycled row reads them back from that tag
		// instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_book_log_item, null);
			holder = new ViewHolder();
			holder.imageBookLogStatus = (ImageView) convertView.findViewById(R.id.image_item_book_log);
			holder.textBookLogStatus = (TextView) convertView.findViewById(R.id.text_item_book_log);
			holder.textBookLogOptTime = (TextView) convertView.findViewById(R.id.text_item_book_optTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Exactly one branch runs per row, and each sets the image and both colours, so a recycled
		// row never keeps another position's styling. For four entries, position 0 gets
		// book_log_top in color_19c972, positions 1 and 2 get book_log_middle, and position 3 gets
		// book_log_bottom, the last two styles in color_999999. With a single entry, position 0 is
		// also the last, and the first branch wins, so it is drawn as the top.
		if (position == 0) {
			holder.imageBookLogStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.book_log_top));
			holder.textBookLogStatus.setTextColor(context.getResources().getColor(R.color.color_19c972));
			holder.textBookLogOptTime.setTextColor(context.getResources().getColor(R.color.color_19c972));
		} else if (position == getCount() - 1) {
			holder.imageBookLogStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.book_log_bottom));
			holder.textBookLogStatus.setTextColor(context.getResources().getColor(R.color.color_999999));
			holder.textBookLogOptTime.setTextColor(context.getResources().getColor(R.color.color_999999));
		} else {
			holder.imageBookLogStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.book_log_middle));
			holder.textBookLogStatus.setTextColor(context.getResources().getColor(R.color.color_999999));
			holder.textBookLogOptTime.setTextColor(context.getResources().getColor(R.color.color_999999));
		}
		// Both texts come straight from the entry's fields, and the time is not formatted here.
		holder.textBookLogStatus.setText(BookLogs.get(position).getLogname());
		holder.textBookLogOptTime.setText(BookLogs.get(position).getOptime());
		return convertView;
	}

	class ViewHolder {
		ImageView imageBookLogStatus;
		TextView textBookLogStatus;
		TextView textBookLogOptTime;
	}

	/**
	 * 罗列图书到馆流程的业务代码
	 */
	public String getLogStatus(int logstatus) {
		// The listed codes fall in the 1000s, 2000s, 3000s, 4000s, 5000s and 6000s, each mapped to
		// its own label. 9999 and any unlisted code, such as 0, 1023 or 4004, return one shared
		// fallback label. Every path assigns a non-empty label, so the initial empty string is
		// never returned.
		String s = "";
		switch (logstatus) {
		case 1000:
			s = "读者在网上预借";
			break;
		case 1001:
			s = "读者在网上预约";
			break;
		case 1002:
			s = "工作人员登记找到";
			break;
		case 1003:
			s = "物流取走图书";
			break;
		case 1004:
			s = "物流中心接收图书";
			break;
		case 1005:
			s = "图书已打好包，待送出";
			break;
		case 1006:
			s = "图书已送出";
			break;
		case 1007:
			s = "图书已到达";
			break;
		case 1008:
			s = "读者自己取消预借";
			break;
		case 1009:
			s = "图书找不到，取消借阅";
			break;
		case 1010:
			s = "预约书超期，取消预约";
			break;
		case 1011:
			s = "借书量超过规定，取消借阅";
			break;
		case 1012:
			s = "有欠款，取消借阅";
			break;
		case 1013:
			s = "有过期书未还，取消借阅";
			break;
		case 1014:
			s = "借阅的书超过总价格，取消借阅";
			break;
		case 1015:
			s = "超期未取，取消借阅";
			break;
		case 1016:
			s = "读者自己取消预约";
			break;
		case 1017:
			s = "分馆调拨图书";
			break;
		case 1018:
			s = "分馆接调拨书";
			break;
		case 1019:
			s = "工作人员取消网上借阅图书";
			break;
		case 1020:
			s = "读者取包裹";
			break;
		case 1021:
			s = "读者网上续借";
			break;
		case 1022:
			s = "馆藏条码置换";
			break;
		case 2000:
			s = "IC卡支付欠款";
			break;
		case 2001:
			s = "支付宝支付欠款";
			break;
		case 2002:
			s = "支付宝现金INTERLIB结算完欠款";
			break;
		case 3000:
			s = "读者预还书";
			break;
		case 3001:
			s = "物流人员取预还书";
			break;
		case 3002:
			s = "物流人员取预还书签退";
			break;
		case 4000:
			s = "读者馆际还书";
			break;
		case 4001:
			s = "读者续借图书";
			break;
		case 4002:
			s = "自助机借书";
			break;
		case 4003:
			s = "自助机还书";
			break;
		case 4006:
			s = "读者购书借入、图书馆付款";
			break;
		case 4007:
			s = "读者购书借入(图书馆付款)、图书还回";
			break;
		case 4008:
			s = "你选书我买单，用户线上选书";
			break;
		case 4009:
			s = "你选书我买单，工作人员确认选书";
			break;
		case 4010:
			s = "你选书我买单，工作人员取消预借";
			break;
		case 4011:
			s = "你选书我买单，丢书操作";
			break;
		case 4012:
			s = "你选书我买单，污损操作";
			break;
		case 5001:
			s = "工作人员回收包裹";
			break;
		case 5002:
			s = "工作人员回收图书";
			break;
		case 5003:
			s = "读者注销卡号,取消预借预约";
			break;
		case 6000:
			s = "读者借阅个人图书";
			break;
		case 6001:
			s = "读者借漂流图书";
			break;
		case 6002:
			s = "读者已将图书送到附近流通点";
			break;
		case 6003:
			s = "个人图书归还";
			break;
		case 9999:
			s = "关键的业务出错";
			break;
		default:
			s = "关键的业务出错";
			break;
		}

		return s;
	}

}
