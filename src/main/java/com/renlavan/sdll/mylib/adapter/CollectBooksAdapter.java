/*
 * Renders a grid of collected books, each row showing a cover (server cover, user-uploaded cover,
 * or a placeholder with the title), the title, author, holding status and price, and in edit mode
 * lets the user tick books for a batch action. Each position's row view is built once, kept in
 * rootView and rebound on every getView call, while booleanView holds each position's tick state.
 * Ticking adds or removes the book in three parallel lists read through the getters, and updates
 * the owning activity's select-all button. Tapping "add cover" on a book without any cover stores
 * that book for getBookList and asks GetPhotoListener for a photo.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.mystudy.CollectBooksActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.enums.HoldingStatus;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers set data with setData, toggle modes with setIsEdit and SetIsAddCover, and then refresh
 * the list so getView runs again with the new state.
 */
public class CollectBooksAdapter extends BaseAdapter {
    private boolean isEdit = false;
    private List<BookList> bookLists;
    private Context context;
    private LayoutInflater inflater;

    private List<String> recordSelectList;
    private List<String> bookidSelectList;
    private List<BookList> bookSelectList;
    /**
     * Row view per position; getView reuses these and ignores the recycled view it is passed, so
     * every row is kept for the life of the adapter.
     */
    private Map<Integer, View> rootView = new HashMap<Integer, View>();
    /**
     * Tick state per position: absent means never ticked since the last clear, true means ticked,
     * false means unticked after having been ticked.
     */
    private Map<Integer, Boolean> booleanView = new HashMap<Integer, Boolean>();
    private boolean isAddCover = false;
    private CollectBooksActivity collectBooksActivity;
    private GetPhotoListener getPhotoListener;

    LinearLayout.LayoutParams addCoverImageLp;

    /**
     * Set only by the add-cover click, so it is null until a book without any cover has been
     * tapped.
     */
    private BookList booklist; //封面图片要上传的书籍

    LinearLayout.LayoutParams bookImageLp;
    RelativeLayout.LayoutParams imageLp;
    LinearLayout.LayoutParams autherTextLp;//书名+作者

    /**
     * Sizes rows to a quarter of the screen width at an 8:11 aspect; for a 1080 px wide screen, lW
     * = 270 and lH = 270 * 11 / 8 = 371 after integer division. This constructor leaves the
     * activity and photo listener null.
     */
    public CollectBooksAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        recordSelectList = new ArrayList<String>();
        bookidSelectList = new ArrayList<String>();
        bookSelectList = new ArrayList<BookList>();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        // One cover is a quarter of the screen width; the height uses integer arithmetic, so
        // multiplying before dividing keeps the rounding loss under one pixel.
        int lW = width / 4;
        int lH = lW * 11 / 8;

        bookImageLp = new LinearLayout.LayoutParams(lW, lH);
        imageLp = new RelativeLayout.LayoutParams(lW, lH);
        autherTextLp = new LinearLayout.LayoutParams(lW, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same sizing as the other constructor; additionally keeps the activity whose select-all
     * button is updated on each tick, and the listener that is asked for a photo.
     */
    public CollectBooksAdapter(Context context, CollectBooksActivity collectBooksActivity, GetPhotoListener getPhotoListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.collectBooksActivity = collectBooksActivity;
        this.getPhotoListener = getPhotoListener;
        recordSelectList = new ArrayList<String>();
        bookidSelectList = new ArrayList<String>();
        bookSelectList = new ArrayList<BookList>();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int lW = width / 4;
        int lH = lW * 11 / 8;

        bookImageLp = new LinearLayout.LayoutParams(lW, lH);
        imageLp = new RelativeLayout.LayoutParams(lW, lH);
        autherTextLp = new LinearLayout.LayoutParams(lW, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setData(List<BookList> bookLists) {
        this.bookLists = bookLists;
    }

    /**
     * Returns the live id list, not a copy; its size is compared to getCount to decide the
     * select-all button text.
     */
    public List<String> getSelectData() {
        return this.recordSelectList;
    }

    /**
     * Live map, so callers that change it change what getView shows on the next refresh.
     */
    public Map<Integer, Boolean> getBooleanView() {
        return this.booleanView;

    }

    public BookList getBookList() {
        return this.booklist;
    }

    /**
     * Zero before setData is called or after it is given null.
     */
    @Override
    public int getCount() {
        return bookLists == null ? 0 : bookLists.size();
    }

    public void SetIsAddCover(boolean isAddCover) {
        this.isAddCover = isAddCover;

    }

    /**
     * Always null; rows read their book straight from bookLists by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Looks up the cached row by position instead of using the recycled view, so a row's state
        // never leaks into another position.
        View root = rootView.get(position);
        ViewHolder holder = null;
        if (root == null) {
            root = inflater.inflate(R.layout.layout_collect_books_item, null);
            holder = new ViewHolder();
            holder.layoutBookImage = (RelativeLayout) root.findViewById(R.id.layout_book_image);
            holder.imageBook = (ImageView) root.findViewById(R.id.item_image_book);
            holder.imageBookSelect = (ImageView) root.findViewById(R.id.item_image_book_select);
            holder.textBookName = (TextView) root.findViewById(R.id.item_text_book_name);
            holder.textBookAuther = (TextView) root.findViewById(R.id.item_text_book_auther);
            holder.textBookBorrowStatus = (TextView) root.findViewById(R.id.item_text_borrow_status);
            holder.textBookBorrowStatusMsg = (TextView) root.findViewById(R.id.item_text_borrow_status_msg);
            holder.layoutShowNoImage = (LinearLayout) root.findViewById(R.id.item_show_no_image);
            holder.layoutAddCoverImage = (LinearLayout) root.findViewById(R.id.item_layout_add_cover);
            holder.textCoverTitle = (TextView) root.findViewById(R.id.item_cover_title);
            holder.imageBookUpLoad = (ImageView) root.findViewById(R.id.item_image_book_upload);
            holder.layoutCoverTitle = (LinearLayout) root.findViewById(R.id.layout_cover_title);
            //设置布局的位置

            holder.layoutBookImage.setLayoutParams(bookImageLp);

            holder.imageBook.setLayoutParams(imageLp);

            holder.imageBookSelect.setLayoutParams(imageLp);

            holder.textBookName.setLayoutParams(autherTextLp);
            holder.textBookAuther.setLayoutParams(autherTextLp);

            root.setTag(holder);
        } else {
            holder = (ViewHolder) root.getTag();
        }
        //设置添加封面显示
        if (isAddCover) {
            holder.layoutAddCoverImage.setVisibility(View.VISIBLE);

        } else {

            holder.layoutAddCoverImage.setVisibility(View.GONE);
        }
        // A path counts as usable only if it is non-empty and starts with "/"; the server cover
        // wins over the uploaded one, and the placeholder is used only when neither qualifies.
        String sImage = bookLists.get(position).getBookjpgs();
        String sUpImage = bookLists.get(position).getUpbookjpgs();
        if (StringUtils.isEmpty(sImage) || !sImage.startsWith("/")) { //显示书名 和 上传图片
            //判断是否有自己上传的图片
            if (StringUtils.isEmpty(sUpImage) || !sUpImage.startsWith("/")) {
                holder.layoutShowNoImage.setVisibility(View.VISIBLE);
                holder.layoutCoverTitle.setVisibility(View.VISIBLE);
                // Cancels any image load still pending for this ImageView so it cannot overwrite
                // the placeholder set next.
                ImageLoader.getInstance().cancelDisplayTask(holder.imageBook);
                holder.imageBook.setImageResource(R.drawable.no_img);
                holder.imageBook.setVisibility(View.VISIBLE);
                holder.imageBookUpLoad.setVisibility(View.GONE);
                String title = bookLists.get(position).getTitle();
                holder.textCoverTitle.setText(title);
                //监听某个书籍图片，获取图片
                holder.layoutAddCoverImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //记录要上传封面的书籍
                        booklist = bookLists.get(position);
                        getPhotoListener.getPhoto();
                    }
                });
            } else {
                holder.layoutCoverTitle.setVisibility(View.INVISIBLE);
                holder.imageBook.setVisibility(View.GONE);
                holder.imageBookUpLoad.setVisibility(View.VISIBLE);
                holder.layoutShowNoImage.setVisibility(View.GONE);
                // The URL is the configured base image URL followed by the relative path, e.g.
                // base + "/a/b.jpg".
                String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sUpImage);
                Log.e("imgUrl", imgUrl);
                ImageLoader.getInstance().displayImage(imgUrl, holder.imageBookUpLoad, ImageLoadUtils.getOptions());

            }
        } else {
            holder.layoutCoverTitle.setVisibility(View.INVISIBLE);

            holder.imageBook.setVisibility(View.VISIBLE);
            holder.imageBookUpLoad.setVisibility(View.GONE);
            holder.layoutShowNoImage.setVisibility(View.GONE);
            String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", sImage);
            Log.e("imgUrl", imgUrl);
            ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
        }
        holder.textBookName.setText(bookLists.get(position).getTitle());
        holder.textBookAuther.setText(bookLists.get(position).getAuthor());




        // Status is passed through HoldingStatus to turn the stored value into display text.
        holder.textBookBorrowStatus.setText(HoldingStatus.getDisplayText(bookLists.get(position).getStatus()));
        holder.textBookBorrowStatusMsg.setText(bookLists.get(position).getPrice());
        final ViewHolder selectHolder = holder; //只有final修饰的变量才能用于匿名类

        // In edit mode the click handler goes on whichever view the cover branch above made
        // visible: the server cover, the uploaded cover, or the no-image layout.
        if (isEdit) {//当编辑状态时

            if (!StringUtils.isEmpty(sImage) && sImage.startsWith("/")) {
                holder.imageBook.setEnabled(true);
                holder.imageBook.setClickable(true);


                // Each tap flips this position's tick: absent or false becomes true and the book
                // is added to all three lists, true becomes false and it is removed from them; the
                // tick mark is shown or hidden on the same row.
                holder.imageBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean isSelect = booleanView.get(position);
                        if (isSelect == null) {
                            booleanView.put(position, true);
                            // The id is turned into a String by appending an empty string, and
                            // list removal below matches on that same String form.
                            recordSelectList.add(bookLists.get(position).getId() + "");//记录已选中项
                            bookidSelectList.add(bookLists.get(position).getId() + "");
                            bookSelectList.add(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.VISIBLE);
                        } else if (isSelect) {
                            booleanView.put(position, false);
                            // List.remove removes only the first equal entry, so each tap removes
                            // what one earlier tap added.
                            recordSelectList.remove(bookLists.get(position).getId() + "");
                            bookidSelectList.remove(bookLists.get(position).getId() + "");
                            bookSelectList.remove(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.GONE);
                        } else {
                            booleanView.put(position, true);
                            recordSelectList.add(bookLists.get(position).getId() + "");
                            bookidSelectList.add(bookLists.get(position).getId() + "");
                            bookSelectList.add(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.VISIBLE);
                        }

                        //设置全选按钮
                        if (collectBooksActivity != null) {
                            if (getCount() == 0) {
                                collectBooksActivity.setBtnSelectAllText(true);
                            } else if (getSelectData().size() == getCount()) {
                                collectBooksActivity.setBtnSelectAllText(false);
                            } else {
                                collectBooksActivity.setBtnSelectAllText(true);
                            }
                        }
                    }
                });
                // Restores the tick mark from booleanView, since the cached row may have been
                // shown with a different state before.
                if (booleanView.get(position) != null && booleanView.get(position)) {
                    holder.imageBookSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.imageBookSelect.setVisibility(View.GONE);
                }
            } else if (!StringUtils.isEmpty(sUpImage) && sUpImage.startsWith("/")) {
                holder.imageBookUpLoad.setEnabled(true);
                holder.imageBookUpLoad.setClickable(true);


                // Same toggle and select-all logic as the server-cover handler, attached to the
                // uploaded cover view.
                holder.imageBookUpLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean isSelect = booleanView.get(position);
                        if (isSelect == null) {
                            booleanView.put(position, true);
                            recordSelectList.add(bookLists.get(position).getId() + "");//记录已选中项
                            bookidSelectList.add(bookLists.get(position).getId() + "");
                            bookSelectList.add(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.VISIBLE);
                        } else if (isSelect) {
                            booleanView.put(position, false);
                            recordSelectList.remove(bookLists.get(position).getId() + "");
                            bookidSelectList.remove(bookLists.get(position).getId() + "");
                            bookSelectList.remove(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.GONE);
                        } else {
                            booleanView.put(position, true);
                            recordSelectList.add(bookLists.get(position).getId() + "");
                            bookidSelectList.add(bookLists.get(position).getId() + "");
                            bookSelectList.add(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.VISIBLE);
                        }
                        //设置全选按钮
                        if (collectBooksActivity != null) {
                            if (getCount() == 0) {
                                collectBooksActivity.setBtnSelectAllText(true);
                            } else if (getSelectData().size() == getCount()) {
                                collectBooksActivity.setBtnSelectAllText(false);
                            } else {
                                collectBooksActivity.setBtnSelectAllText(true);
                            }
                        }
                    }
                });
                if (booleanView.get(position) != null && booleanView.get(position)) {
                    holder.imageBookSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.imageBookSelect.setVisibility(View.GONE);
                }
            }
            //显示无封面的图
            else {
                holder.layoutShowNoImage.setEnabled(true);
                holder.layoutShowNoImage.setClickable(true);

                // Same toggle and select-all logic, attached to the no-image layout used when
                // neither cover path qualifies.
                holder.layoutShowNoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean isSelect = booleanView.get(position);
                        if (isSelect == null) {
                            booleanView.put(position, true);
                            recordSelectList.add(bookLists.get(position).getId() + "");//记录已选中项
                            bookidSelectList.add(bookLists.get(position).getId() + "");
                            bookSelectList.add(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.VISIBLE);
                        } else if (isSelect) {
                            booleanView.put(position, false);
                            recordSelectList.remove(bookLists.get(position).getId() + "");
                            bookidSelectList.remove(bookLists.get(position).getId() + "");
                            bookSelectList.remove(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.GONE);
                        } else {
                            booleanView.put(position, true);
                            recordSelectList.add(bookLists.get(position).getId() + "");
                            bookidSelectList.add(bookLists.get(position).getId() + "");
                            bookSelectList.add(bookLists.get(position));
                            selectHolder.imageBookSelect.setVisibility(View.VISIBLE);
                        }
                        //设置全选按钮
                        if (collectBooksActivity != null) {
                            if (getCount() == 0) {
                                collectBooksActivity.setBtnSelectAllText(true);
                            } else if (getSelectData().size() == getCount()) {
                                collectBooksActivity.setBtnSelectAllText(false);
                            } else {
                                collectBooksActivity.setBtnSelectAllText(true);
                            }
                        }
                    }
                });
                if (booleanView.get(position) != null && booleanView.get(position)) {
                    holder.imageBookSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.imageBookSelect.setVisibility(View.GONE);
                }
            }


        } else {//当非编辑状态时
            // Outside edit mode the visible cover view is made non-clickable so taps do nothing.
            if (!StringUtils.isEmpty(sImage) && sImage.startsWith("/")) {
                holder.imageBook.setFocusable(false);
                holder.imageBook.setClickable(false);
                holder.imageBook.setEnabled(false);
            } else if (!StringUtils.isEmpty(sUpImage) && sUpImage.startsWith("/")) {
                holder.imageBookUpLoad.setFocusable(false);
                holder.imageBookUpLoad.setClickable(false);
                holder.imageBookUpLoad.setEnabled(false);
            } else {
                holder.layoutShowNoImage.setFocusable(false);
                holder.layoutShowNoImage.setClickable(false);
                holder.layoutShowNoImage.setEnabled(false);
            }
            holder.imageBookSelect.setFocusable(false);
            holder.imageBookSelect.setVisibility(View.GONE);
            // Clearing the flags means re-entering edit mode starts with no row ticked; the three
            // selection lists are left as they are.
            booleanView.clear();
        }

        // Stored on every call, although after the first call for a position it is the same view.
        rootView.put(position, root);
        return root;
    }






    class ViewHolder {
        //显示图片
        RelativeLayout layoutBookImage;
        /**
         * Server cover image, also showing the placeholder drawable when no usable path exists.
         */
        ImageView imageBook;
        //显示选择
        ImageView imageBookSelect;
        //显示书名
        TextView textBookName;
        //作者名
        TextView textBookAuther;
        //借阅情况
        TextView textBookBorrowStatus;
        //借阅提示
        TextView textBookBorrowStatusMsg;
        //无图片时的显示
        LinearLayout layoutShowNoImage;
        //添加封面书籍名称
        TextView textCoverTitle;
        // 添加封面显示
        LinearLayout layoutAddCoverImage;
        //上传的显示
        ImageView imageBookUpLoad;
        /**
         * Holds the placeholder title; made invisible rather than gone whenever a cover is shown.
         */
        LinearLayout layoutCoverTitle;

    }

    public List<String> getBookidSelectList() {
        return bookidSelectList;
    }

    /**
     * Replaces the list that ticks add to and remove from; recordSelectList, which the select-all
     * check counts, is not affected.
     */
    public void setBookidSelectList(List<String> bookidSelectList) {
        this.bookidSelectList = bookidSelectList;
    }

    public List<BookList> getBookSelectList() {
        return bookSelectList;
    }

    /**
     * Replaces the list that ticks add books to and remove them from.
     */
    public void setBookSelectList(List<BookList> bookSelectList) {
        this.bookSelectList = bookSelectList;
    }

    public interface SelectEditDataListener {

    }

    /**
     * 获取图片
     */

    public interface GetPhotoListener {
        /**
         * Called from the add-cover click after the target book has been stored for getBookList.
         */
        void getPhoto();
    }

}
