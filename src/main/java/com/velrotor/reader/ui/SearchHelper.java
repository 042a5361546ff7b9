/*
 * Runs a text search over the local database catalog by catalog, newest published catalog first,
 * and joins the matches in that order. The background task passed in is checked before each
 * catalog, so cancelling it stops the search early. A database error in one catalog is logged and
 * that catalog is skipped.
 */
package com.velrotor.reader.ui;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHelper {

    /**
     * Sorts the caller's list in place. A null task stops the loop before the first catalog, so a
     * non-null task is needed for any result.
     */
    public static ArrayList<Article> searchLocal(List<Catalog> catalogs, String query, AsyncTask task) {
        ArrayList<Article> result = new ArrayList<Article>();
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
        sortCatalogsByDate(catalogs);
        for (Catalog catalog : catalogs) {
            if (task == null || task.isCancelled()) {
                // Early exit
                break;
            }
            // Catalogs with no stored articles are not searched.
            if (databaseHelper.hasArticles(catalog, null)) {
                try {
                    ArrayList<Article> res = databaseHelper.search(query, catalog);
                    if (res.size() > 0) {
                        result.addAll(res);
                    }
                } catch (SQLiteException e) {
                    L.d("SearchHelper", e.getMessage(), e);
                }

            }
        }
        return result;
    }

    private static void sortCatalogsByDate(List<Catalog> catalogs){
        Collections.sort(catalogs, new Comparator<Catalog>(){
            public int compare(Catalog one, Catalog two) {
                try{
                    String dateOne = one.getPublished();
                    String dateTwo = two.getPublished();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date dateOneObj = format.parse(dateOne);
                    Date dateTwoObj = format.parse(dateTwo);
                    // The arguments are reversed to put the newest first, e.g. 2021-05-01 sorts
                    // before 2020-12-31. A date that fails to parse makes the pair compare as
                    // equal.
                    return dateTwoObj.compareTo(dateOneObj);
                }catch(ParseException ex){
                    ex.printStackTrace();
                }
                return 0;
            }
        });
    }
}
