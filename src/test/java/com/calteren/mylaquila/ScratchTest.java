package com.calteren.mylaquila;

import android.app.Activity;
import android.content.Intent;

import com.calteren.wamiAPP.*;
import com.calteren.wamiAPP.json.category.ItemChildren;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScratchTest extends GuideTest {

    Activity open(Class<? extends Activity> c, Intent i) throws Exception {
        System.out.println("=== OPEN " + c.getSimpleName());
        Activity a = Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
        StandIn.settle(Integer.getInteger("wait", 1500));
        System.out.println("=== OK " + c.getSimpleName() + " finishing=" + a.isFinishing());
        android.view.View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/shot-" + c.getSimpleName() + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        return a;
    }

    Intent ic(int id) {
        return new Intent().putExtra("itemChildren", ItemChildren.getItemChildren(app, id));
    }

    @Test
    public void screens() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String only = System.getProperty("only", "");
        Object[][] all = {
            {OfflineNavigationActivity.class, new Intent().putExtra("route", new ArrayList<>(Arrays.asList(10)))},
            {OfflineFinalPageActivity.class, ic(101)},
            {DescriptionPageActivity.class, ic(301)},
            {ItineraryActivity.class, ic(303)},
            {SearchActivity.class, new Intent().putExtra("query", "trattoria")},
            {EventActivity.class, ic(41)},
            {NewsActivity.class, ic(42)},
            {WeatherActivity.class, ic(43)},
            {InfoActivity.class, ic(44)},
            {OtherGuidesActivity.class, ic(45)},
            {WebActivity.class, ic(52)},
            {WebExternalActivity.class, new Intent().putExtra("url", "www.guidebook.example").putExtra("title", "t")},
            {LoginActivity.class, new Intent().putExtra("login_req", true)},
            {AmerigoSettingsActivity.class, ic(48)},
            {PromotionsGridActivity.class, new Intent().putExtra("title", "Promo").putExtra("color", 0)},
            {PhotoGallery.class, new Intent().putStringArrayListExtra("pul", new ArrayList<>(Arrays.asList("trattoria.png","piazza.png"))).putExtra("title","t")},
            {OfflineCustomMapActivity.class, new Intent().putExtra("title", "map").putParcelableArrayListExtra("points", new ArrayList<>(Arrays.asList(ItemChildren.getItemChildren(app, 302))))},
            {NoConnectionActivity.class, new Intent()},
            {com.calteren.wamiAPP.onBoarding.OnBoardingActivity.class, new Intent()},
        };
        for (Object[] s : all) {
            Class<? extends Activity> c = (Class<? extends Activity>) s[0];
            if (!only.isEmpty() && !only.contains(c.getSimpleName())) continue;
            try { open(c, (Intent) s[1]); } catch (Throwable t) { System.out.println("=== FAIL " + c.getSimpleName()); t.printStackTrace(System.out); }
        }
    }
}
