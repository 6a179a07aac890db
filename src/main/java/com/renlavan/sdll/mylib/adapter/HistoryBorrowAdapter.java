package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BorrowHistory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * 历史借阅: a grid of borrowed books under sticky date headers. Books with the same header id
 * (set by the screen, one id per borrowing day) form one group, so the list must be sorted by
 * day; each header shows that day.
 */
public class HistoryBorrowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BorrowHistory> recbooks;

	public HistoryBorrowAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given, not copied. A null list shows as empty.
	 */
	public void setData(List<BorrowHistory> recbooks) {
		this.recbooks = recbooks;
	}

	@Override
	public int getCount() {
		return recbooks == null ? 0 : recbooks.size();
	}

	@Override
	public Object getItem(int position) {
		return recbooks == null ? null : recbooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_history_borrow_item, parent, false);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.item_image_book);
			holder.layoutShowNoImage = (LinearLayout) convertView.findViewById(R.id.item_show_no_image);
			holder.textCoverTitle = (TextView) convertView.findViewById(R.id.item_cover_title);
			holder.textBookName = (TextView) convertView.findViewById(R.id.item_text_book_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BorrowHistory book = recbooks.get(position);
		holder.textBookName.setText(book.getTitle());
		String sImage = book.getBookjpgs();
		// Without a cover the title is shown in its place.
		if (sImage == null || sImage.equals("")) {
			holder.imageBook.setVisibility(View.GONE);
			holder.layoutShowNoImage.setVisibility(View.VISIBLE);
			holder.textCoverTitle.setText(book.getTitle());
		} else {
			holder.imageBook.setVisibility(View.VISIBLE);
			holder.layoutShowNoImage.setVisibility(View.GONE);
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return recbooks.get(position).getHeaderId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_history_borrow_header, parent, false);
			holder = new HeaderViewHolder();
			holder.textDate = (TextView) convertView.findViewById(R.id.text_book_type);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The borrowing day, "yyyy-MM-dd"
		holder.textDate.setText(DateUtils.changDateFormat(recbooks.get(position).getOptime(),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		return convertView;
	}

	class ViewHolder {
		ImageView imageBook;// 封面
		LinearLayout layoutShowNoImage;// 无封面时显示
		TextView textCoverTitle;// 无封面时的书名
		TextView textBookName;// 书名
	}

	class HeaderViewHolder {
		TextView textDate;// 借阅日期
	}
}
