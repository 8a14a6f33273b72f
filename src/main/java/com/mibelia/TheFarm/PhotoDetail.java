/*
 * Shows a swipeable gallery of items passed in through the launching intent. onCreate reads the
 * item list from "fotos" and the start index from "posicion", sets the inner adapter on the pager
 * and jumps to that index. With no extras it shows an error toast and finishes. The adapter reads
 * the activity's list directly and inflates one page per position. The banner and stats calls run
 * at the end of onCreate on both branches.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.PhotoViewPager;
import com.mibelia.imagesdk.toolbox.PicassoSingleton;

import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetail extends Activity {


    /**
     * Read by the inner adapter for both the page count and each page's content.
     */
    ArrayList<Item> lista = new ArrayList<>();
    int position_actual = 0;

    @Bind(R.id.view_pager)
    PhotoViewPager mViewPager;

    private SamplePagerAdapter adapter;


    /**
     * The home button closes this screen and reports the event as handled; any other item falls
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lista = (ArrayList<Item>) bundle.get("fotos");
            position_actual = bundle.getInt("posicion");

            adapter = new SamplePagerAdapter(this);
            mViewPager.setAdapter(adapter);
            // Runs after setAdapter so the index refers to a page of lista; "posicion" 2 opens on
            // the third item.
            mViewPager.setCurrentItem(position_actual);

        } else {
            Toast.makeText(PhotoDetail.this, getResources().getString(R.string.error_info), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Load the banners, then report the screen to the stats tracker
        String className = PhotoDetail.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    class SamplePagerAdapter extends PagerAdapter {
        @Bind(R.id.imagen) PhotoView photo;
        @Bind(R.id.title) TextView title;
        Context context;
        public SamplePagerAdapter(Activity ctx){
            context= ctx;
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            View vista = getLayoutInflater().inflate(R.layout.custom_photo, container, false);
            // Points the adapter's single photo and title fields at this page's views, replacing
            // the previous page's, so the code below must use them before the next call.
            ButterKnife.bind(this, vista);


            // A null name leaves the title as the layout inflated it.
            if (lista.get(position).getName() != null) {
                title.setText(lista.get(position).getName());

            }

            // An image path equal to "" loads the placeholder drawable instead.
            if (!(lista.get(position).getImage().equals(""))) {
                PicassoSingleton.with(context).load(lista.get(position).getImage()).into(photo);

            } else {
                PicassoSingleton.with(context).load(R.drawable.placeholder_retos_desact).into(photo);
            }

            // The returned page is the key object that isViewFromObject compares by identity and
            // destroyItem later removes.
            container.addView(vista, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return vista;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }





}
