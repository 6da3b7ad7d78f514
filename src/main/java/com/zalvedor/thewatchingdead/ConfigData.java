/*
 * Builds the list of setting groups for the configuration screen, along with the behaviour of each
 * entry. getData first stores the activity, header view and config DataMap in static fields. It
 * then fills five ConfigGroups in a fixed order. Every get…Elem helper reads its element's
 * starting value from that stored DataMap, so the fields must be set before any helper runs. The
 * weather location entry opens a text dialog and looks up a typed address asynchronously, writing
 * the result into preferences and the activity's config. The manual refresh entry resets the
 * weather update time at most once every five minutes.
 */
package com.zalvedor.thewatchingdead;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.wearable.DataMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ConfigData {
    /**
     * These are shared by every helper below and by the dialog listeners. The listeners read the
     * fields when they are clicked, not when they are built, so a later getData call changes which
     * activity they use.
     */
    private static MainActivity activity;
    private static DataMap config;
    private static HeaderView headerView;

    /**
     * Each helper reads the element's current value from the DataMap under the same key the
     * element saves to. For example, the "Time color" entry starts from
     * config.getInt("TIME_COLOR").
     */
    private static ConfigElem getColorElem(String name, String path) {
        return new ConfigElem.Color(name, path, config.getInt(path), activity, headerView);
    }

    /**
     * Sliders take a float value from the DataMap, while discrete and color elements take an int.
     */
    private static ConfigElem getSliderElem(String name, String path) {
        return new ConfigElem.Slider(name, path, config.getFloat(path), activity);
    }

    private static ConfigElem getShortSliderElem(String name, String path) {
        return new ConfigElem.ShortSlider(name, path, config.getFloat(path), activity);
    }

    private static ConfigElem getDiscreteElem(String name, String path, List<String> options) {
        return new ConfigElem.DiscreteOption(name, path, options, config.getInt(path), activity);
    }

    private static ConfigElem getDiscreteElemWithListener(String name, String path, List<String> options, ConfigElem.OnClickListner clickListner) {
        return new ConfigElem.DiscreteOptionWithListener(name, path, options, config.getInt(path), activity, clickListner);
    }

    /**
     * This helper uses its own activity argument rather than the static one and reads nothing from
     * the DataMap. The element is given only the key, a fallback text and the value's type, String
     * or Long.
     */
    private static ConfigElem getShowPrefsElem(String name, String path, String defaultValue, MainActivity activity, Class<?> type) {
        return new ConfigElem.DisplayElem(name, path, defaultValue, activity, type);
    }

    private static ConfigElem getDoubleDiscreteElem(String name, String path, List<String> options, List<String> options2, HeaderView headerView) {
        return new ConfigElem.DoubleDiscrete(name, path, options, options2, config.getInt(path), headerView, activity);
    }

    private static ConfigElem getDiscreteWeatherElem(String name, String path, List<String> options, HeaderView headerView) {
        return new ConfigElem.DiscreteWeatherOption(name, path, options, config.getInt(path), activity, headerView);
    }

    /**
     * getData passes an empty key here for the refresh entry, which acts only through its
     * listener.
     */
    private static ConfigElem getClickableElem(String name, String path, MainActivity activity, ConfigElem.OnClickListner onClickListner) {
        return new ConfigElem.OptionWithListener(name, path, activity, onClickListner);
    }

    public static List<ConfigGroup> getData(MainActivity mainActivity, HeaderView headerv, DataMap con) {
        List<ConfigGroup> items = new ArrayList<>();
        // These assignments must come before the first helper call, because every helper reads
        // them.
        activity = mainActivity;
        config = con;
        headerView = headerv;

        ConfigGroup watchFaceGroup = new ConfigGroup("General options");
        // A single list serves all the on/off toggles, with "On" at index 0 and "Off" at index 1.
        List<String> onOff = new ArrayList<>();
        onOff.add("On");
        onOff.add("Off");
        watchFaceGroup.elems.add(getDiscreteElem("Vibrate on full hour", "VIBRATE", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("24 Hour format", "HOUR_FORMAT", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("Leading Zero", "LEADING_ZERO", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("AM/PM Indicator in 12h mode", "SHOW_INDICATOR", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("Show date description", "DATE_DESCRIPTION", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("Date Format", "DATE_FORMAT", Arrays.asList("day-month", "month-day")));
        watchFaceGroup.elems.add(getDiscreteElem("Translucent Peek Cards", "TRANSLUCENT_CARDS", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("Small Peek Cards", "SMALL_CARDS", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("Use animation", "USE_ANIMATION", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("Backlight timeout", "BACKLIGHT", Arrays.asList("Auto", "5 seconds", "10 seconds", "15 seconds", "20 seconds", "30 seconds")));
        watchFaceGroup.elems.add(getDiscreteElem("Show day of week", "SHOW_DOW", onOff));
        watchFaceGroup.elems.add(getDiscreteElem("Power icons", "POWER_ICONS", Arrays.asList("Phone/Watch", "Watch/Phone")));
        watchFaceGroup.elems.add(getColorElem("Time color", "TIME_COLOR"));
        watchFaceGroup.elems.add(getColorElem("Date color", "DATE_COLOR"));
        watchFaceGroup.elems.add(getColorElem("Date description color", "DATE_DESC_COLOR"));
        watchFaceGroup.elems.add(getColorElem("Power icon color", "POWER_COLOR"));
        watchFaceGroup.elems.add(getColorElem("AM/PM indicator color", "INDICATOR_COLOR"));
        watchFaceGroup.elems.add(getColorElem("Bottom text color", "BOTTOM_COLOR"));
        watchFaceGroup.elems.add(getColorElem("Bottom text description color", "BOTTOM_SEC_COLOR"));

        ConfigGroup ambientGroup = new ConfigGroup("Ambient Mode Settings");
        ambientGroup.elems.add(getDiscreteElem("Show AM/PM indicator", "AMBIENT_INDICATOR", onOff));
        ambientGroup.elems.add(getDiscreteElem("Show date description", "DATE_DESC_AMBIENT", onOff));
        ambientGroup.elems.add(getDiscreteElem("Show day of the week", "AMBIENT_SHOW_DOW", onOff));
        ambientGroup.elems.add(getDiscreteElem("Show widget", "AMBIENT_WIDGET", onOff));
        ambientGroup.elems.add(getDiscreteElem("Show power icon", "AMBIENT_POWER_ICON", onOff));
        ambientGroup.elems.add(getDiscreteElem("Notifications in ambient mode", "NOTIFICATIONS_AMBIENT", onOff));
        ambientGroup.elems.add(getSliderElem("Brightness", "AMBIENT_COLOR"));

        ConfigGroup widgetGroup = new ConfigGroup("Widget Settings");
        widgetGroup.elems.add(getDiscreteElem("Connect to Google Fit", "GOOGLE_FIT", onOff));
        widgetGroup.elems.add(getDiscreteElem("Visible Widget", "WIDGET_NUM", Arrays.asList("Steps", "Calories", "Distance", "Time", "Weather", "No widget")));

        ConfigGroup weatherGroup = new ConfigGroup("Weather Settings");
        // Clicking this entry opens a dialog. A blank Ok or the Automatic button selects index 0
        // ("Automatic"). A typed address selects index 1 ("Manual") and starts a lookup.
        weatherGroup.elems.add(getDiscreteElemWithListener("Set location", "WEATHER_LOCATION", Arrays.asList("Automatic", "Manual"), new ConfigElem.OnClickListner() {
            @Override
            public boolean onClick(int mouseX, Rect rect, int xRel, int yRel, WatchView.PaintConfig paintConfig, ConfigElem el) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle("Set location");

                // The cast holds because this listener is only passed to
                // getDiscreteElemWithListener, which builds a DiscreteOptionWithListener.
                final EditText input = new EditText(((ConfigElem.DiscreteOptionWithListener) el).activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builder.setView(input);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank input falls back to Automatic and stores a placeholder address
                        // until a location is found.
                        if(input.getText().toString().isEmpty()) {
                            ((ConfigElem.DiscreteOptionWithListener)el).setValue(0);
                            activity.getPreferences().edit().putString("WEATHER_UPDATE_ADDRESS","Getting Location...").apply();
                        } else {
                            ((ConfigElem.DiscreteOptionWithListener) el).setValue(1);
                            // A new Retrofit instance is built for each lookup. The base URL comes
                            // from the LOCATION_SERVICE_URL preference, with a built-in fallback.
                            // No converter is added, so the reply arrives as a raw ResponseBody,
                            // which Retrofit supports by itself.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(activity.getPreferences().getString("LOCATION_SERVICE_URL", "https://maps.google.com"))
                                    .build();
                            WeatherApi.LocationService locationService = retrofit.create(WeatherApi.LocationService.class);
                            Call<ResponseBody> request = locationService.getLatLangFromAdress(input.getText().toString(),"false");
                            // enqueue sends the request in the background. On Android, Retrofit
                            // delivers the callbacks on the main thread, so the preference and
                            // config writes below run there.
                            request.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    Log.d("LocationRequest", "Location URL: " + call.request().url());
                                    // A reply without success status has no body to read.
                                    if (!response.isSuccessful()) {
                                        // HTTP error replies go to the same log-only failure path
                                        // as network errors.
                                        onFailure(call, new HttpException(response));
                                        return;
                                    }
                                    try {
                                        // The body can be consumed only once, so it is read into a
                                        // string that the three searches below share.
                                        String responseString = response.body().string();
                                        // The reply is scanned as text with non-greedy regexes,
                                        // taking the first match of each tag. For example, a body
                                        // with <long_name>Springfield</long_name>,
                                        // <lat>39.78</lat> and <lng>-89.65</lng> stores
                                        // "Springfield" as the address, 39.78 as WEATHER_LAT and
                                        // -89.65 as WEATHER_LON.
                                        Pattern p = Pattern.compile("<long_name>(.*?)</long_name>");
                                        Matcher m = p.matcher(responseString);
                                        if(m.find()) {
                                            String location = m.group(1);
                                            Log.d("LocationRequest", "Location location: " + location);
                                            // The address is saved as soon as it is found, even if
                                            // no coordinates follow.
                                            activity.getPreferences().edit().putString("WEATHER_UPDATE_ADDRESS",location).apply();
                                            p = Pattern.compile("<lat>(.*?)</lat>");
                                            m = p.matcher(responseString);
                                            if (m.find()) {
                                                double lat = Double.parseDouble(m.group(1));
                                                Log.d("LocationRequest", "Location lat: " + lat);
                                                // Latitude is stored before the <lng> search runs,
                                                // so it is kept even when that search finds nothing.
                                                activity.updateFloat("WEATHER_LAT", (float) lat);
                                                p = Pattern.compile("<lng>(.*?)</lng>");
                                                m = p.matcher(responseString);
                                                if (m.find()) {
                                                    double lon = Double.parseDouble(m.group(1));
                                                    activity.updateFloat("WEATHER_LON", (float) lon);
                                                    // The last-update time is reset to 0 only once both
                                                    // coordinates are stored. This is the same reset the
                                                    // manual refresh entry performs.
                                                    activity.updateLong("WEATHER_LAST_UPDATE",0);
                                                }
                                            } else
                                                Log.d("LocationRequest", "Location lat Nope! Nope!");
                                        } else
                                            Log.d("LocationRequest", "Location Nope! Nope!");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    Log.d("LocationRequest", "Location Fail");
                                }
                            });

                        }
                    }
                });
                // The negative button is labelled Automatic and does what a blank Ok does: index 0
                // plus the placeholder address.
                builder.setNegativeButton("Automatic", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ConfigElem.DiscreteOptionWithListener) el).setValue(0);
                        activity.getPreferences().edit().putString("WEATHER_UPDATE_ADDRESS","Getting Location...").apply();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        }));
        weatherGroup.elems.add(getDiscreteWeatherElem("Weather provider", "WEATHER_PROVIDER", Arrays.asList("YR", "Open Weather"), headerView));
        // The update-time entry gets two option lists of different lengths, six and five, plus the
        // header view. Both are tied to the one WEATHER_UPDATE_TIME int.
        List<String> timeUs = Arrays.asList("15 min", "30 min", "1h", "3h", "6h", "12h");
        List<String> timeHs = Arrays.asList("2h", "4h", "6h", "12h", "24h");
        weatherGroup.elems.add(getDoubleDiscreteElem("Update Time", "WEATHER_UPDATE_TIME", timeUs, timeHs, headerView));
        weatherGroup.elems.add(getDiscreteElem("Weather Unit", "WEATHER_UNIT", Arrays.asList("Celsius", "Fahrenheit")));
        // These two entries only display stored values, the address text and the
        // WEATHER_LAST_UPDATE long. Each has a default text shown when no value is found.
        weatherGroup.elems.add(getShowPrefsElem("Weather address: ", "WEATHER_UPDATE_ADDRESS", "Getting Location...", activity, String.class));
        weatherGroup.elems.add(getShowPrefsElem("Weather last update: ", "WEATHER_LAST_UPDATE", "-", activity, Long.class));
        weatherGroup.elems.add(getClickableElem("Manually refreshing","",activity,new ConfigElem.OnClickListner(){

            @Override
            public boolean onClick(int mouseX, Rect rect, int xRel, int yRel, WatchView.PaintConfig paintConfig, ConfigElem el) {
                // Taps are limited to one accepted refresh per five minutes. LAST_REFRESH defaults
                // to 0, so the first tap always passes. A tap 3 minutes after the last accepted
                // one does nothing, while one 6 minutes after resets WEATHER_LAST_UPDATE. Rejected
                // taps do not move the five-minute window.
                if(Calendar.getInstance().getTimeInMillis() - activity.getPreferences().getLong("LAST_REFRESH",0) > TimeUnit.MINUTES.toMillis(5)){
                    activity.updateLong("WEATHER_LAST_UPDATE",0);
                    activity.getPreferences().edit().putLong("LAST_REFRESH",Calendar.getInstance().getTimeInMillis()).apply();
                }
                return false;
            }
        }));

        ConfigGroup presetsGroup = new ConfigGroup("Presets");
        // The save entry comes first, then the saved presets in the order getPresetNames returns
        // them, then the built-in presets with indices 0 to getNum()-1.
        presetsGroup.elems.add(new ConfigElem.SavePreset("Save as new", mainActivity));
        for (String presetName : mainActivity.getPresetNames())
            presetsGroup.elems.add(new ConfigElem.Preset(presetName, mainActivity));
        for (int i = 0; i < StaticPresets.getNum(); ++i)
            presetsGroup.elems.add(new ConfigElem.StaticPreset(i, mainActivity));

        // The screen receives the groups in this order: general, ambient, widget, weather,
        // presets.
        items.add(watchFaceGroup);
        items.add(ambientGroup);
        items.add(widgetGroup);
        items.add(weatherGroup);
        items.add(presetsGroup);
        return items;
    }


}
