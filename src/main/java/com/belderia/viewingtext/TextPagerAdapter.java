/*
 * Shows one page per text, each page a comment list that fetches its comments in batches through
 * the GetGdComments request. The first reply for a page creates the list's adapter with the text,
 * the header and the category image, and later replies append to it. A scroll listener asks for
 * the next batch when the end of the list is reached, and a short batch removes the listener so
 * paging stops. Each page keeps its own loading flag as a tag on its list.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralviren.R;
import com.ralviren.brucha.registration.API;
import com.belderia.BeldeRiaResources;
import com.belderia.json.GdCommentsResponse;
import com.belderia.json.GdText;

import java.util.List;
import java.util.Locale;

public class TextPagerAdapter extends PagerAdapter {

    LayoutInflater mInflater;
    List<GdText> mData;
    String mCategoryImg;
    String mHeaderText;
    String mUserId;
    String mUserName;
    Activity mActivity;

    public TextPagerAdapter(LayoutInflater inflater, List<GdText> data, String userId, String userName, String headerText, Activity activity) {
        mData = data;
        mHeaderText = headerText;
        mInflater = inflater;
        mUserId = userId;
        mUserName = userName;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its root view itself, as instantiateItem returns it.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {

        FrameLayout pagerItem = (FrameLayout) mInflater.inflate(R.layout.profile_fragment_layout, null);
        // The string resource id used with setTag below is only the key of the loading flag; the
        // scroll listener and both reply callbacks read and write the flag under that key.
        RecyclerView commentList = (RecyclerView) pagerItem.findViewById(com.torvara.R.id.commentList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mInflater.getContext(), LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(linearLayoutManager);

        // tag is list loading state flag: false - not loading, true - loading
        commentList.setTag(R.string.abc_action_bar_home_description_format, false);

        // add divider to list
        commentList.addItemDecoration(new DividerItemDecoration(mActivity));
        // When the last item is visible and no request is in flight, the next batch is requested
        // from the number of comments shown, the item count less the header row. The tag flag blocks
        // duplicate requests while one is pending.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                boolean isLoading = (boolean) recyclerView.getTag(R.string.abc_action_bar_home_description_format);
                if (lastVisiblePosition >= count - 1 && !isLoading) {
                    recyclerView.setTag(R.string.abc_action_bar_home_description_format, true);
                    // With a header and 20 comments the count is 21, so the next batch starts from
                    // 20.
                    updateComments(recyclerView, mData.get(position).getTextId(), count - 1, position);
                }
            }
        });

        // The first batch starts from 0, and its reply also creates the list's adapter.
        updateComments(commentList, mData.get(position).getTextId(), 0, position);

        collection.addView(pagerItem, 0);
        return pagerItem;
    }

    /**
     * index is sent as StartFrom. position picks the text whose body and id go into a newly
     * created adapter.
     */
    void updateComments(final RecyclerView commentList, final String textId, int index, final int position) {
        API.prepareRequest("GetGdComments")
                .putParam("lang", Locale.getDefault().getLanguage())
                .putParam("app_user_id", mUserId)
                .putParam("text_id", textId)
                .putParam("StartFrom", String.valueOf(index))
                .execute(new API.ApiListener<GdCommentsResponse>() {
                    @Override
                    public void loadComplete(GdCommentsResponse commentsResponse) {

                        if(commentList != null) {

                            // update list
                            CommentListAdapter adapter = (CommentListAdapter) commentList.getAdapter();
                            // Later replies for this page append to the adapter made by the first
                            // one.
                            if (adapter != null) {
                                adapter.addAll(commentsResponse.getGdComments());
                            } else {
                                adapter = new CommentListAdapter(mInflater, mData.get(position).getText(), mHeaderText, mActivity);
                                adapter.setCommentData(new CommentListAdapter.CommentData(mUserId, mData.get(position).getTextId(), mUserName));
                                // The category image reaches the list only here, when the adapter
                                // is first created. setCategoryImg must therefore be called
                                // before the first response arrives.
                                adapter.setImgLink(mCategoryImg);
                                adapter.addAll(commentsResponse.getGdComments());
                                commentList.setAdapter(adapter);
                            }
                            // A batch of fewer than 20 comments, such as 12, is taken as the last
                            // one: without scroll listeners no further request is made for this
                            // page.
                            if(commentsResponse.getGdComments().size() < 20) {
                                commentList.clearOnScrollListeners();
                            }

                            // set list loading state flag
                            commentList.setTag(R.string.abc_action_bar_home_description_format, false);
                        }
                    }

                    @Override
                    public void loadError(String s) {
                        // The batch is asked for again at the next scroll.
                        commentList.setTag(R.string.abc_action_bar_home_description_format, false);
                    }
                });
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object o) {
        // Removes the page view that instantiateItem added.
        collection.removeView((View) o);
    }

    public void setCategoryImg(String img) {
        mCategoryImg = img;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is titled with the page label and 1, so tabs count from 1.
        return BeldeRiaResources.page + " " + (position + 1);
    }
}
