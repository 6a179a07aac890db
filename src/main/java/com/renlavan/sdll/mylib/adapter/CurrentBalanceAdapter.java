/*
 * Feeds an expandable list in which each group row is a CardDebt record (library name, debt,
 * balance) and its children are that record's Debt detail entries. setData stores the records and
 * appends each record's library code to a list that getSelectList exposes. The count and lookup
 * methods guard against a null record list or a null detail list by returning zero or null. The
 * two getView methods index the records directly, so they rely on the list asking only for
 * positions inside those counts. Both row kinds reuse inflated views through a holder kept in the
 * view's tag.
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
import com.renlavan.sdll.mylib.data.CardDebt;
import com.renlavan.sdll.mylib.data.Debt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class CurrentBalanceAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CardDebt> records;
	/**
	 * Library codes collected by setData; nothing in this class removes entries, so each call adds
	 * to what earlier calls left.
	 */
	private List<String> selectList; 

	public CurrentBalanceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		selectList=new ArrayList<String>();
	}

	/**
	 * Replaces the records but only appends to the code list: with codes A and B held, a call with
	 * record C leaves A, B, C. A null or empty list adds no codes and makes the group count zero.
	 */
	public void setData(List<CardDebt> records2) {
		this.records = records2;
		if(records2 !=null && records2.size()>0){
			for(CardDebt carDebt:records2){
				selectList.add(carDebt.getLibcode());
			}
		}
	}
	
	public List<String> getSelectList(){
		return selectList;
	}

	/**
	 * Returns null when the group index is past the end, the records are null, the record is null,
	 * or it has no detail list. A child index past an existing detail list still throws from
	 * List.get.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition < getGroupCount() && records != null) {
			CardDebt hb = records.get(groupPosition);
			if (hb != null) {
				List<Debt> childLst = hb.getDebtDetail();
				return childLst == null ? null:childLst.get(childPosition);
			}
			return null;
		}
		return null;
	}

	/**
	 * The position serves as the id, and hasStableIds reports these ids as stable.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		if (groupPosition < getGroupCount() && records != null) {
			CardDebt hb = records.get(groupPosition);
			if (hb != null) {
				List<Debt> childLst = hb.getDebtDetail();
				return childLst ==null ? 0 : childLst.size();
			}
			return 0;
		}
		return 0;
	}

	class ViewHolderChild {
		TextView textFinTitle;
		TextView textFinDate;
		TextView textFinFee;
		TextView textFinFeeName;
	}

	/**
	 * Unlike getChild, this reads the record and its detail list without null checks, so it
	 * depends on getChildrenCount having reported children for this group. The findViewById
	 * lookups run only when a row is first inflated; recycled rows take their TextViews from the
	 * tag.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder = null;
		// 初始化每个子rowView content的控件
		List<Debt> itemLst = records.get(groupPosition).getDebtDetail();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_current_balance_item, null);
			holder = new ViewHolderChild();
			holder.textFinTitle = (TextView) convertView
					.findViewById(R.id.text_fin_title);
			holder.textFinDate = (TextView) convertView
					.findViewById(R.id.text_fin_date);
			holder.textFinFee = (TextView) convertView
					.findViewById(R.id.text_fin_fee);
			holder.textFinFeeName = (TextView) convertView
					.findViewById(R.id.text_fin_feeName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		Debt itemCard = itemLst.get(childPosition);
		holder.textFinTitle.setText(itemCard.getTitle());
		holder.textFinDate.setText(itemCard.getRegtime());
		holder.textFinFee.setText(itemCard.getFee());
		holder.textFinFeeName.setText(itemCard.getFeeName());

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public Object getGroup(int groupPosition) {
		return records == null ? null : records.get(groupPosition);
	}

	public int getGroupCount() {
		return records == null ? 0 : records.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class ViewHolderParent {
		TextView textLibName;
		TextView textFinDebtMoney;
		TextView textFinBalenceMoney;
		ImageView imageFinSelect;
	}

	/**
	 * The debt text is shown as given and then parsed only to pick its colour. "12.345" rounds
	 * HALF_UP to 12.35, which is above zero, so it gets color_f83838. "0" or "-3" gets
	 * color_666666. If the text does not parse, BigDecimal throws, the stack trace is printed, and
	 * a recycled row keeps its previous colour.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderParent holder = null;
		// 初始化每个父rowView content的控件
		CardDebt itemCard = records.get(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_current_balance,
					null);
			holder = new ViewHolderParent();
			holder.textLibName = (TextView) convertView
					.findViewById(R.id.text_fin_libname);
			holder.textFinDebtMoney = (TextView) convertView
					.findViewById(R.id.text_fin_lib_debt);
			holder.textFinBalenceMoney = (TextView) convertView
					.findViewById(R.id.text_fin_lib_balance);
			holder.imageFinSelect = (ImageView) convertView
					.findViewById(R.id.image_fin_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}
		holder.textLibName.setText(itemCard.getLibname());
		holder.textFinDebtMoney.setText(itemCard.getDebt());
		try {
			BigDecimal debtDB = new BigDecimal(itemCard.getDebt()).setScale(2,
					RoundingMode.HALF_UP);
			if (debtDB.doubleValue() > 0) {
				holder.textFinDebtMoney.setTextColor(context.getResources().getColor(
						R.color.color_f83838));
			} else {
				holder.textFinDebtMoney.setTextColor(context.getResources().getColor(
						R.color.color_666666));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		holder.textFinBalenceMoney.setText(itemCard.getMoney());

		return convertView;
	}
}
