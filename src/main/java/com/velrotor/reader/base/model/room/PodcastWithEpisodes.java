/*
 * Room fills this with one podcast row and every episode whose podcastId matches its id.
 */
package com.velrotor.reader.base.model.room;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class PodcastWithEpisodes {
    @Embedded
    public Podcast podcast;

    @Relation(parentColumn = "id", entityColumn = "podcastId")
    public List<PodcastEpisode> episodes;
}
