/*
 * Binds a list of money entries to rows. setData stores the list as given and getCount treats null
 * as empty. getView inflates the row once and caches its four text views in a ViewHolder held as
 * the view's tag. It then sets title, amount and time from the entry, and fills the last field
 * with the balance or, when there is none, the description.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.MoneyDetail;

import java.util.List;

/**
 * 资金流水 (押金或余额): one row per entry with its name, amount, time and the balance after it.
 */
public class MoneyDetailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MoneyDetail> moneyDetailList;

	public MoneyDetailAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given, not copied. A null list shows as empty.
	 */
	public void setData(List<MoneyDetail> moneyDetailList) {
		this.moneyDetailList = moneyDetailList;
	}

	@Override
	public int getCount() {
		return moneyDetailList == null ? 0 : moneyDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return moneyDetailList == null ? null : moneyDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_wallet_information, null);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_order_title);
			holder.textMoney = (TextView) convertView.findViewById(R.id.text_order_recharge_balance);
			holder.textDate = (TextView) convertView.findViewById(R.id.text_order_date);
			// This view, despite its status id, carries the balance line or the description, not a
			// status.
			holder.textBalance = (TextView) convertView.findViewById(R.id.text_order_recharge_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoneyDetail detail = moneyDetailList.get(position);
		holder.textTitle.setText(detail.getTitle());
		holder.textMoney.setText(detail.getMoney());
		holder.textDate.setText(detail.getOptime());
		// The balance after this entry, when the server gives one.
		String balance = detail.getBalance();
		// A null or empty balance falls back to the entry's description; otherwise a balance of
		// "20.00" shows as 余额：20.00.
		if (balance == null || balance.equals("")) {
			holder.textBalance.setText(detail.getDescription());
		} else {
			holder.textBalance.setText("余额：" + balance);
		}
		return convertView;
	}

	class ViewHolder {
		TextView textTitle;// 名称
		TextView textMoney;// 金额
		TextView textDate;// 时间
		TextView textBalance;// 余额
	}
}
