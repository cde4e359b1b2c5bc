/*
 * Lists the app names in AppFirst.adAppNames, and a tap opens the URL at the same position in
 * AppFirst.adUrls. An Exit button sits under the list. Exit sends message 111 to AppFirst.handler
 * and then finishes, so the main screen closes too. The two lists share positions, so they must
 * stay the same length and order.
 */
package com.talletor.slideshowmaker.MovieMaker.eclass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talletor.slideshowmaker.MovieMaker.AppFirst;

/** Shown by back on the main screen when online: the catalog's apps, and the way out of the app. */
public class AdScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView apps = new ListView(this);
        // The names are read once, when the screen is created.
        apps.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, AppFirst.adAppNames));
        apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes adUrls directly.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppFirst.adUrls.get(position))));
            }
        });
        Button exit = new Button(this);
        exit.setText("Exit");
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 111 tells the main screen to finish.
                AppFirst.handler.sendEmptyMessage(111);
                finish();
            }
        });
        // Height 0 with weight 1 gives the list all the space left above the button.
        layout.addView(apps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(exit);
        setContentView(layout);
    }
}
