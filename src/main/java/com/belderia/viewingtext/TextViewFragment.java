/*
 * Shows a set of texts as tabbed pages and reads the selected page aloud when the speech setting
 * is on. The texts arrive as JSON in the arguments, together with the user id, user name, header
 * and category image that are passed on to the pager adapter. Speech is interrupted before each
 * new reading and when the fragment stops, so only one text plays at a time.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralviren.R;
import com.ralviren.brucha.FragmentActivity;
import com.ralviren.brucha.fragments.BaseFragment;
import com.ralviren.brucha.registration.DeviceInfoSingleton;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.registration.SettingsDialog;
import com.ralviren.brucha.registration.SettingsManager;
import com.ralviren.texttospeech.TTS;
import com.belderia.json.GdText;
import com.belderia.json.GdTextsResponse;
import com.google.gson.Gson;

import java.util.List;

public class TextViewFragment extends BaseFragment {

    public static CountDownTimer timer;
    public static Context baseContext;

    public SettingsDialog.Tts state;
    String ttsString = "Привет";
    /**
     * These are static, so every onCreateView overwrites them for all instances with the current
     * activity and its base context.
     */
    public static Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gender_spinner_item, container, false);

        TabLayout topicTabs = (TabLayout) rootView.findViewById(com.torvara.R.id.tabs);
        // Expects the arguments to hold the texts as JSON under "gdTexts".
        GdTextsResponse response = new Gson().fromJson(getArguments().getString("gdTexts"), GdTextsResponse.class);
        // Keeps this instance across configuration changes instead of creating a new one.
        setRetainInstance(true);
         activity = getActivity();
         baseContext = getActivity().getBaseContext();

        final List<GdText> gdTexts = response.getGdTexts();
        TextPagerAdapter textsPagerAdapter = new TextPagerAdapter(getActivity().getLayoutInflater(),
                gdTexts, getArguments().getString("user_id"), getArguments().getString("user_name"),
                getArguments().getString("postHeader"), getActivity());
        // Set here, before the pager can deliver any comment reply, as the adapter requires.
        textsPagerAdapter.setCategoryImg(getArguments().getString("category"));
        ViewPager pager = (ViewPager) rootView.findViewById(com.torvara.R.id.textsPager);
        pager.setAdapter(textsPagerAdapter);
        topicTabs.setupWithViewPager(pager);

        // The list must hold at least one text. The page-change listener is added only below, so
        // the first page is read aloud here.
        ttsString = gdTexts.get(0).getText();
        state = SettingsManager.getTtsSettings(getActivity().getBaseContext());

        if(state == SettingsDialog.Tts.TTS_ON) {
            TTS.interruptTts();
            TTS.play(ttsString);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                    // Reads the setting again on every page change, so a new setting takes effect
                    // at the next swipe.
                    state = SettingsManager.getTtsSettings(getActivity().getBaseContext());
                if(state == SettingsDialog.Tts.TTS_ON) {
                    TTS.interruptTts();
                    TTS.play(gdTexts.get(position).getText());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title becomes editable only when the user name is all digits: "12345" gives true,
        // "abc12" gives false.
        setTitle(Resources.welcome + ", " + DeviceInfoSingleton.getInstance().getDeviceInfo().user_name + "!", true);
        ((FragmentActivity) getActivity()).setTitleEditable(DeviceInfoSingleton.getInstance().getDeviceInfo().user_name.matches("[0-9]+"));
    }

    //use for closing soft keyboard
    public static void hideSoftKeyboard(Activity activity) {
        // getCurrentFocus can return null when nothing has focus; the catch then ends the call
        // without hiding anything.
        try {
            InputMethodManager inputManager =
                    (InputMethodManager) activity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder binder = activity.getCurrentFocus().getWindowToken();
            if (binder != null)
                inputManager.hideSoftInputFromWindow(binder, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops speech once the fragment is no longer visible.
        TTS.interruptTts();
    }
}
