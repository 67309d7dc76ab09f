/*
 * Parses header JSON from the fragment arguments into headerList and turns it into menu rows. The
 * rows are each titled header followed by fixed chat and market rows. Clicking a header row
 * downloads that header's texts in the device language and opens a TextViewFragment on the back
 * stack with the texts and the user's id and name. getRows rebuilds items and rowHeaders together,
 * so index i of items matches index i of rowHeaders for every header row. The adapter uses that
 * match to find a row's header by its title.
 */
package com.belderia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.brucha.fragments.MenuAdapter;
import com.ralviren.brucha.fragments.MenuFragment;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.Resources;
import com.torvara.R;
import com.belderia.json.GdHeader;
import com.belderia.json.GdHeadersResponse;
import com.belderia.viewingtext.TextViewFragment;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BeldeRiaMenuFragment extends MenuFragment {

	private List<GdHeader> headerList;
	private List<String> items;
	// The headers of the rows, in row order: those of headerList that have a title.
	private List<GdHeader> rowHeaders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// gdHeaders holds JSON for GdHeadersResponse. Without it, the menu has no headers.
		String gdHeaders = getArguments().getString("gdHeaders");
		Gson gson = new Gson();
		GdHeadersResponse headersResponse = gson.fromJson(gdHeaders, GdHeadersResponse.class);
		// Gson returns null for a null argument, so a missing gdHeaders gives an empty list here
		// instead of a failure in getRows.
		headerList = headersResponse != null ? headersResponse.getGdHeaders() : new ArrayList<GdHeader>();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected RecyclerView.Adapter setListViewAdapter() {
		return new BeldeRiaMenuAdapter(this, getRows(), getActivity());
	}

	@Override
	protected String[] getRows() {
		// Both lists are rebuilt on each call. For example, headers [A, untitled, B] give rows A,
		// B, chat, market and rowHeaders [A, B].
		items = new ArrayList<String>();
		rowHeaders = new ArrayList<GdHeader>();
		for (GdHeader header : headerList) {
			if (header.getHeader() != null) {
				items.add(header.getHeader());
				rowHeaders.add(header);
			}
		}
		// The two fixed rows always come last, after every header row.
		items.add(Resources.chat);
		items.add(Resources.market);

		return items.toArray(new String[items.size()]);
	}

	@Override
	public boolean onItemClick(View view, int position) {

		// This calls getRows again, which rebuilds items and rowHeaders from headerList before
		// they are read below.
		if (position < getRows().length) {
			// A click the base menu consumes ends here and starts no download.
			if (super.onItemClick(view, position))
				return true;
			// Header rows come before the two fixed rows, so a header row's position indexes
			// rowHeaders directly.
			final GdHeader rowHeader = rowHeaders.get(position);
			final String postHeader = rowHeader.getHeader();
			// gd_header is the header's one-based place in headerList: the first header sends "1".
			API.prepareRequest("GetGdTexts").putParam("gd_header", "" + (headerList.indexOf(rowHeader) + 1)).
				putParam("lang", Locale.getDefault().getLanguage()).downloadString(
					 new API.ApiListener<String>() {

						 @Override
						 public void loadComplete(String response) {
							 // Runs when the download succeeds: the raw response goes on as
							 // gdTexts, along with the clicked header's title and category image.
							 TextViewFragment viewFr = new TextViewFragment();
							 Bundle args = new Bundle();
							 args.putString("postHeader", postHeader);
							 args.putString("gdTexts", response);
							 args.putString("user_id", getArguments().getString("user_id"));
							 args.putString("user_name", getArguments().getString("user_name"));
							 args.putString("category", rowHeader.getCategoryImg());
							 viewFr.setArguments(args);
							 getFragmentManager().beginTransaction().replace(R.id.main_frame, viewFr).addToBackStack(null).commit();
						 }

						 // A failed download is ignored and the menu stays on screen.
						 @Override
						 public void loadError(String message) {
						 }
					 });
		}
		// Every click is reported as handled, whatever the position.
		return true;
	}



	/**
	 * Shows each header row's category image, author name and text count next to the row title.
	 */
	public class BeldeRiaMenuAdapter extends MenuAdapter {
		public BeldeRiaMenuAdapter(MenuFragment menu, String[] rows, Context context) {
			super(menu, rows, context);
		}

		@Override
		protected void setMenuItemAppearance(String rowName, ImageView image, TextView count, TextView author) {

			image.setVisibility(View.VISIBLE);

			// The ic_users drawable shows while the image loads, on failure and for an empty URI,
			// and loaded images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnFail(com.ralviren.R.drawable.ic_users)
					.showImageForEmptyUri(com.ralviren.R.drawable.ic_users)
					.showImageOnLoading(com.ralviren.R.drawable.ic_users).considerExifParams(true).build();
			// The header is found by the index of the row title in items, so rows with the same
			// title show the first one's data. For example, two headers titled X both show the
			// first X's image, author and count.
			ImageLoader.getInstance().displayImage(rowHeaders.get(items.indexOf(rowName)).getCategoryImg(), image, options);

			author.setText(rowHeaders.get(items.indexOf(rowName)).getAuthorName());
			author.setVisibility(View.VISIBLE);

			count.setText(rowHeaders.get(items.indexOf(rowName)).getTextsCount());
			count.setVisibility(View.VISIBLE);


		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}


	}





}
