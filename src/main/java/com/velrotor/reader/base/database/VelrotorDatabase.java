/*
 * Room database over the three entity tables, reached through podcastDao and audioItemDao.
 * Converters lets the entities hold Date and TimeUnit fields by storing them as epoch milliseconds
 * and enum names.
 */
package com.velrotor.reader.base.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.velrotor.reader.base.database.dao.AudioItemDao;
import com.velrotor.reader.base.database.dao.PodcastDao;
import com.velrotor.reader.base.model.room.AudioItem;
import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.model.room.PodcastEpisode;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The app's Room database: podcast feeds with their episodes, and the items the player knows. */
@Database(entities = {AudioItem.class, Podcast.class, PodcastEpisode.class}, version = 1, exportSchema = false)
@TypeConverters(VelrotorDatabase.Converters.class)
public abstract class VelrotorDatabase extends RoomDatabase {
    // The database file name that create passes to Room.databaseBuilder.
    public static final String NAME = "velrotor_audio.db";

    public abstract PodcastDao podcastDao();

    public abstract AudioItemDao audioItemDao();

    // Each call builds a new database object over the same file, so one instance is to be kept and
    // shared.
    public static VelrotorDatabase create(Context context) {
        return Room.databaseBuilder(context, VelrotorDatabase.class, NAME).build();
    }

    public static class Converters {
        @TypeConverter
        public static Long fromDate(Date date) {
            // A Date becomes milliseconds since the epoch, and null stays null in both directions.
            return date == null ? null : date.getTime();
        }

        @TypeConverter
        public static Date toDate(Long millis) {
            return millis == null ? null : new Date(millis);
        }

        @TypeConverter
        public static String fromTimeUnit(TimeUnit unit) {
            // Stored by enum name, for example SECONDS; toTimeUnit's valueOf throws on any name
            // that TimeUnit lacks.
            return unit.name();
        }

        @TypeConverter
        public static TimeUnit toTimeUnit(String name) {
            return TimeUnit.valueOf(name);
        }
    }
}
