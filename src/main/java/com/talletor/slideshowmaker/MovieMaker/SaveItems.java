/*
 * Builds a tabbed screen from the ViewPager and TabLayout in activity_save_items; each tab's
 * fragment lists the files saved by one tool. TITLES sets both how many tabs there are and their
 * labels, and getItem maps the same positions to fragments. The two must therefore stay in the
 * same order.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.talletor.slideshowmaker.MovieMaker.fragment.MusicFragment;
import com.talletor.slideshowmaker.MovieMaker.fragment.VideoAlbumFragment;
import com.talletor.slideshowmaker.MovieMaker.fragment.VideoBucketFragment;
import com.talletor.slideshowmaker.MovieMaker.fragment.VideoFolderFragment;
import com.talletor.slideshowmaker.MovieMaker.fragment.VideoGalleryFragment;
import com.talletor.videoEditor.shortenvideos.R;

/** The saved files: a tab for what each tool saved. */
public class SaveItems extends AppCompatActivity {
    /**
     * Positions 0 to 4; each label must line up with the case of the same number in getItem.
     */
    static final String[] TITLES = {"Slideshows", "Reversed", "Merged", "Edited", "Music"};
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_items);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only the first time a page's fragment is
                // needed and keeps that fragment afterwards.
                switch (position) {
                    case 0:
                        return new VideoAlbumFragment();
                    case 1:
                        return new VideoBucketFragment();
                    case 2:
                        return new VideoFolderFragment();
                    case 3:
                        return new VideoGalleryFragment();
                    default:
                        // Position 4, the Music tab, lands here, and so would any position beyond
                        // the explicit cases.
                        return new MusicFragment();
                }
            }

            @Override
            public int getCount() {
                // Adding a tab means adding both a title and a case in getItem; a title without
                // its own case gets a MusicFragment.
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
