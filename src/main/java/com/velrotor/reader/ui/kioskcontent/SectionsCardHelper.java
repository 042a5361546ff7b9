/*
 * Fills a front-page card's horizontal list with one image per section front page of a provisional
 * item, and opens the tapped section's page. setupCardView installs a horizontal layout manager, a
 * single divider and a SectionsAdapter built from the provisional's front pages. The adapter can
 * drop the first section depending on a resource flag, and loads each section's highest-resolution
 * image with Glide. A tap looks the catalog up in the database on a background task. If every
 * catalog file exists, the spread screen starts at the section's page; otherwise the activity's
 * open method is asked to open the provisional at that page.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class SectionsCardHelper {

    private ProvisionalKt.ProvisionalItem mProvisional;
    private LinearLayoutManager mLayoutManager;
    private BaseActivity mActivity;

    public SectionsCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        mActivity = activity;
        mProvisional = provisional;
    }

    public void setupCardView(FrontPageCardViewHolder cardViewHolder) {
        // A new layout manager is created on every call, and the field keeps only the most recent
        // one.
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);

        cardViewHolder.mSectionsRecyclerView.setLayoutManager(mLayoutManager);
        // The count check stops a rebound holder from stacking one more divider on each call.
        if (cardViewHolder.mSectionsRecyclerView.getItemDecorationCount() == 0) {
            cardViewHolder.mSectionsRecyclerView.addItemDecoration(
                new DividerItemDecoration(
                    Application.getAppContext(),
                    LinearLayoutManager.HORIZONTAL
                )
            );
        }

        List<ProvisionalSectionFrontPage> sections = mProvisional.getFrontPages();
        cardViewHolder.mSectionsRecyclerView.setAdapter(new SectionsAdapter(sections));
    }

    /**
     * Inner, non-static class, so it reads mProvisional and mActivity of the enclosing helper when
     * binding and on clicks.
     */
    class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

        private final List<ProvisionalSectionFrontPage> mFrontPages;

        public SectionsAdapter(List<ProvisionalSectionFrontPage> frontPages) {
           // The resource flag decides whether the first section appears in the overview.
           if (ContextHolder.Companion.getInstance().getVlResources().getBoolean(R.bool.show_first_section_in_overview)) {
               mFrontPages = frontPages;
            } else {
                // Skip first section
               mFrontPages = frontPages.subList(1,frontPages.size());
           }
            // Stable ids come from getItemId, which returns the section's page number, so two
            // sections with the same page number would share an id.
            setHasStableIds(true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_overview_image_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ProvisionalSectionFrontPage frontPage = mFrontPages.get(position);

            final ProvisionalImage image = frontPage.findImageWithHighestResolution();

            if (image != null) {
                // The aspect ratio is set from the image's own size before loading, so the view is
                // sized before the bitmap arrives.
                holder.mImageView.setAspectRatio(image.getWidth(), image.getHeight());

                Glide.with(Application.getAppContext()).load(image.getUrl()).into(holder.mImageView);

                // With exactly one section the single card loses its padding; with two or more,
                // the layout's padding keeps the cards apart.
                if (mFrontPages.size() == 1) {
                    // With only one image, remove the padding from the image view
                    holder.mImageView.setPadding(0, 0, 0, 0);
                }
            } else {
                // A section without an image shows none.
                Glide.with(Application.getAppContext()).clear(holder.mImageView);
            }

            holder.mImageView.setOnClickListener(getOnClickListener(frontPage));
        }

        private View.OnClickListener getOnClickListener(final ProvisionalSectionFrontPage frontPage) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (frontPage == null) {
                        return;
                    }

                    mActivity.setSpinnerState(true);

                    // doInBackground runs the database lookup on a worker thread and onPostExecute
                    // runs on the main thread; the mPagesExists field carries the file check from
                    // one to the other.
                    new AsyncTask<Void, Void, Catalog>() {

                        public boolean mPagesExists;

                        @Override
                        protected Catalog doInBackground(Void... params) {
                            Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(mProvisional.getCustomer(),
                                mProvisional.getCatalog());
                            // A catalog missing from the database gives false, which sends the tap
                            // to the activity's open method instead of the spread screen.
                            this.mPagesExists = catalog != null && catalog.checkAllFilesExist();
                            return catalog;
                        }

                        @Override
                        protected void onPostExecute(Catalog catalog) {
                            if (this.mPagesExists) {
                                Intent intent = new Intent(mActivity, SpreadActivity.class);
                                // REORDER_TO_FRONT brings an existing spread screen forward
                                // instead of stacking a second one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("com.velrotor.reader.catalog", catalog);
                                intent.putExtra("com.velrotor.reader.provisional", mProvisional);
                                intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", frontPage.getPageNumber());
                                mActivity.startActivity(intent);
                                // When SystemUtil.isBelowLargeHeap() is true, the calling activity
                                // finishes after starting the spread screen.
                                if (SystemUtil.isBelowLargeHeap()) {
                                    mActivity.finish();
                                }
                            } else {
                                mActivity.open(mProvisional, null, false, frontPage.getPageNumber());
                            }
                        }
                    }.execute();
                }

            };

        }

        @Override
        public long getItemId(int position) {
            // The page number doubles as the stable id that setHasStableIds relies on.
            return mFrontPages.get(position).getPageNumber();
        }

        @Override
        public int getItemCount() {
            return mFrontPages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public AspectImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.front_page_image);
            }
        }
    }
}
