/*
 * Turns a list of debts given through setData into rows, with a null list counting as zero rows.
 * getView inflates the row layout once and caches its three text views in a ViewHolder set as the
 * tag. On each bind it writes title, registration time and fee, prefixing the fee with its name
 * when one is present.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.Debt;

import java.util.List;

/**
 * 我的欠款: one row per debt with the book title, the date and the fee with its name.
 */
public class MyDebtAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Debt> debts;

	public MyDebtAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<Debt> debts) {
		this.debts = debts;
	}

	@Override
	public int getCount() {
		return debts == null ? 0 : debts.size();
	}

	@Override
	public Object getItem(int position) {
		return debts == null ? null : debts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_my_debt, null);
			holder = new ViewHolder();
			holder.textBookName = (TextView) convertView.findViewById(R.id.text_book_name_item);
			holder.textDate = (TextView) convertView.findViewById(R.id.text_date_item);
			holder.textBalance = (TextView) convertView.findViewById(R.id.text_balance_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Debt debt = debts.get(position);
		holder.textBookName.setText(debt.getTitle());
		// The registration time is shown as the debt holds it, without reformatting here.
		holder.textDate.setText(debt.getRegtime());
		String feeName = debt.getFeeName();
		// With no fee name the fee stands alone. With a fee name of 超期费 and a fee of 3, the text
		// is 超期费：3.
		if (feeName == null || feeName.equals("")) {
			holder.textBalance.setText(debt.getFee());
		} else {
			holder.textBalance.setText(feeName + "：" + debt.getFee());
		}
		return convertView;
	}

	class ViewHolder {
		TextView textBookName;// 书名
		TextView textDate;// 日期
		TextView textBalance;// 费用
	}
}
