/*
 * Shows one animal's details, passed in the launching intent as the "animal" and "wish" extras,
 * above a list of recommended animals mixed with banner ads. onCreate binds the views and then
 * calls loadAnimal, which fills them and builds the list in setupList. setupList picks one of two
 * ad networks, inserts a banner slot at every tenth index and starts loadAd, which loads those
 * slots one after another. The activity is registered on the app event bus, where a WishItem event
 * closes it, and onDestroy unregisters it and destroys the banners in the list.
 */
package app.jalvelor.animals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.wish.WishItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.util.ArrayList;
import java.util.Locale;

public class AnimalDetailActivity extends BaseAdActivity {

    private ImageView animalImage;
    private TextView cardNoText;
    private TextView nameGenderText;
    private TextView birthdayText;
    private TextView speciesText;
    private TextView personalityText;
    private TextView speakingText;
    private TextView coffeeText;
    private TextView recommendText;
    private TextView footerText;
    
    /**
     * Read from the intent in loadAnimal; the text views, image, both dialogs, the wish menu
     * action and the recommendation list all work from this object.
     */
    private Animal animal;
    private WishItem wish;
    
    private RecyclerView animalList;
    
    /**
     * Holds recommended animals and banner views in one list, shared by the adapter setupList
     * creates and by loadAd, which expects an ad at indexes 0, 10, 20 and so on.
     */
    private ArrayList<Object> adItems     = new ArrayList<>();
    /**
     * setupList creates only one of these two adapters, and loadAd checks whether admobAdapter is
     * non-null to decide which banner type sits in the slots.
     */
    private MixedListAdapter admobAdapter;
    private AnimalAdapter2 adfitAdapter;

    /**
     * position 위치의 광고를 로드하고, 로드가 끝나면 10칸 뒤의 광고를 이어서 로드
     */
    private void loadAd(final int position) {

        // The chain ends once the stride of ten runs past the list: with ad slots at 0 and 10 in a
        // 17-item list, position 20 returns here.
        if (position >= adItems.size()) {
            return;
        }
        
        // The slot type must match the network setupList chose; a mismatch throws
        // ClassCastException before any request is sent.
        if(admobAdapter != null) {
            Object item = adItems.get(position);
            if (!(item instanceof AdView)) {
                throw new ClassCastException("Expected item at index " + position + " to be an AdView.");
            }

            AdView adView = (AdView) item;
            // Both callbacks start the next slot, so a failed banner does not stop the ones after
            // it, and each slot loads only after the one ten places before it has finished.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    loadAd(position + 10);
                    Logger.error("AnimalDetailActivity", "onAdFailed position:"+position);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loadAd(position + 10);
                    Logger.info("AnimalDetailActivity", "onAdLoaded position:"+position);
                }
                
            });
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else {
            Object item = adItems.get(position);
            if (!(item instanceof BannerAdView)) {
                throw new ClassCastException("Expected item at index " + position + " to be a BannerAdView.");
            }

            BannerAdView adView = (BannerAdView) item;
            // Same chaining for the second network: whether the banner loaded or failed, the slot
            // ten places on is started next.
            adView.setAdListener(new com.kakao.adfit.ads.AdListener() {


                @Override
                public void onAdLoaded() {
                    loadAd(position + 10);
                        Logger.info("AnimalDetailActivity", "onAdLoaded Adfit position:"+position);
                }

                @Override
                public void onAdFailed(int i) {
                    loadAd(position + 10);
                    Logger.error("AnimalDetailActivity", "onAdFailed Adfit position:"+position);
                }

                @Override
                public void onAdClicked() {

                }
            });
            adView.loadAd();
        }
    }
    
    private void loadAnimal() {
        
        // Registered before the early return, because onDestroy always unregisters.
        AppEvents.getInstance().register(this);
        // With no intent or no extras the screen closes before any view is filled.
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        animal = (Animal) intent.getSerializableExtra("animal");
        wish = (WishItem) intent.getSerializableExtra("wish");
        
        int resId = AnimalUtils.getCardBackground(animal.cardno);
        cardNoText.setBackgroundResource(resId);
        cardNoText.setAlpha(0.5f);
        cardNoText.setText(animal.cardno);
        // Tapping the card number opens AmiboDialogFragment for this animal.
        cardNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AmiboDialogFragment dialog = new AmiboDialogFragment();
                dialog.setAnimal(animal);
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        final String file = AnimalUtils.getImageUrl(animal);
        // If the image from getImageUrl fails to load, it is loaded again from the animal's own
        // img field.
        AnimalApplication.loadImage(file).into(animalImage, new com.squareup.picasso.Callback() {
            @Override
            public void onError() {
                AnimalApplication.loadImage(animal.img).into(animalImage);
            }

            @Override
            public void onSuccess() {
            }
        });
        nameGenderText.setText(animal.name+" ( "+animal.gender+" )");
        speciesText.setText(animal.species);
        personalityText.setText(animal.personality);

        // The format string receives month, day and constellation in that order, formatted with
        // the device's default locale.
        String birth = String.format(Locale.getDefault(), getString(R.string.birthday_format), animal.month, animal.day, animal.constellation);
        birthdayText.setText(birth);
        
        speakingText.setText(animal.speaking);
        coffeeText.setText(animal.coffee);
        recommendText.setBackgroundColor(com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor);

        setupList();
    }

    /**
     * adfit 광고 슬롯 등록
     */
    private void fillAdfitSlots() {

        // Returns without inserting any slot when ads are removed permanently or for today.
        if(AppPreferences.isAdRemoved(getApplicationContext())||AppPreferences.isAdRemovedToday(getApplicationContext())) return;
        // The bound is re-read on each pass, so the loop sees the list grow by one per insert:
        // with 15 animals it inserts at 0 (size 16), then at 10 (size 17), and stops at 20,
        // leaving an ad at every tenth index. An empty list still gets one slot at 0.
        for (int i = 0; i <= adItems.size(); i = i + 10) {
            BannerAdView ad = new BannerAdView(this);
            ad.setClientId("YOUR_ADFIT_CLIENT_ID");
            adItems.add(i, ad);
        }
    }

    /**
     * admob 광고 슬롯 등록
     */
    private void fillAdMobSlots() {

        if(AppPreferences.isAdRemoved(getApplicationContext())||AppPreferences.isAdRemovedToday(getApplicationContext())) return;
        // Same insertion pattern as fillAdfitSlots, here with smart-banner AdMob views using the
        // banner id string resource.
        for (int i = 0; i <= adItems.size(); i = i + 10) {
            AdView ad = new AdView(this);
            ad.setAdSize(AdSize.SMART_BANNER);
            ad.setAdUnitId(getString(R.string.admob_banner_id));
            adItems.add(i, ad);
        }
    }
    
    /**
     * 추천 동물들 리스트 등록
     */
    private void setupList() {
        // Clearing first keeps a repeated call from stacking a second set of animals and slots.
        adItems.clear();
        adItems.addAll(AnimalUtils.getRecommendedAnimals(animal));

        // The parity of the current time in milliseconds picks the network for this opening of the
        // screen.
        if(System.currentTimeMillis() % 2 == 0) {
            fillAdMobSlots();
            admobAdapter = new MixedListAdapter(this, adItems);
            admobAdapter.setShowPoints(true);
            admobAdapter.setWish(wish);
            animalList.setAdapter(admobAdapter);
        } else {
            fillAdfitSlots();
            adfitAdapter = new AnimalAdapter2(this, adItems);
            adfitAdapter.setShowPoints(true);
            adfitAdapter.setWish(wish);
            animalList.setAdapter(adfitAdapter);
        }
        // Repeats the check in the fill methods: when ads are removed no slot was inserted, index
        // 0 holds an animal and loadAd's type check would throw, so the chain is not started.
        if(!AppPreferences.isAdRemoved(getApplicationContext())&&!AppPreferences.isAdRemovedToday(getApplicationContext())) {
            loadAd(0);
        }
    }
    
    /**
     * The event bus delivers by parameter type, so any posted WishItem closes the activity while
     * it is registered.
     */
    @com.squareup.otto.Subscribe
    public void addWishItem(WishItem wish) {
        finish();
    }
    
    /**
     * Binds all views. The footer click reads the animal field only when tapped, after
     * loadAnimal has set it.
     */
    protected void initViews() {
        cardNoText         = (TextView) findViewById(R.id.txt_cardno);
        animalImage        = (ImageView) findViewById(R.id.img_animal);
        nameGenderText     = (TextView) findViewById(R.id.txt_name_gender);
        speciesText        = (TextView) findViewById(R.id.txt_spec);
        personalityText    = (TextView) findViewById(R.id.txt_personal);
        birthdayText       = (TextView) findViewById(R.id.txt_birthday);
        speakingText       = (TextView) findViewById(R.id.txt_speaking);
        coffeeText         = (TextView) findViewById(R.id.txt_coffee);
        animalList         = (RecyclerView) findViewById(R.id.list_animails);
        recommendText      = (TextView) findViewById(R.id.txt_recommend);
        footerText         = (TextView) findViewById(R.id.txt_ft);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AnimalImageDialogFragment dialog = new AnimalImageDialogFragment();
                dialog.setAnimal(animal);
                dialog.show(getSupportFragmentManager(), null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdsEnabled(false);
        setContentView(R.layout.activity_animal_details);
        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.animalDetaul);
        // Views must be bound before loadAnimal fills them.
        initViews();
        loadAnimal();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_animal_detail_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in loadAnimal.
        AppEvents.getInstance().unregister(this);
        // The banners made for the list go with the screen.
        for (Object item : adItems) {
            if (item instanceof AdView) {
                ((AdView) item).destroy();
            } else if (item instanceof BannerAdView) {
                ((BannerAdView) item).destroy();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Adds this animal with the wish passed in and the slot from getWishSlot; the item is
            // still passed on to super afterwards.
            case R.id.action_wish_add:
                AnimalUtils.addToWishList(getApplicationContext(), animal, wish, AnimalUtils.getWishSlot());
                break;
            // The toolbar's up button closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
