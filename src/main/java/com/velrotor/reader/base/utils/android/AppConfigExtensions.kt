package com.velrotor.reader.base.utils.android

import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.UserConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * A podcast card of a kiosk: its "audio" feed ("directory"/"file_name"), blank when the card uses
 * the feed of the kiosk or its selected region.
 */
class PodcastModuleConfiguration(val fileName: String?, val directory: String?, val title: String?)

fun JSONObject.getId(): String = optString("id")

fun JSONObject.getRegions(): JSONArray? = optJSONArray("regions")

fun JSONObject.getRegionId(): Int = optInt("id", UserConfig.NO_REGION)

fun JSONObject.getAudioDirectory(): String? = optString("directory").ifBlank { null }

fun JSONObject.getAudioFileName(): String? = optString("file_name").ifBlank { null }

private fun JSONObject?.validAudio(): JSONObject? =
    this?.takeIf { it.getAudioDirectory() != null && it.getAudioFileName() != null }

/**
 * The podcast feed of the selected kiosk: its selected region's "audio", else the kiosk's, else the
 * one in the settings; null when none names both a directory and a file.
 */
fun AppConfig.getAudioConfiguration(): JSONObject? {
    val kiosk = getNavigation().getSelectedKiosk()
    val selectedRegion = kiosk?.let { UserConfig.getSelectedRegion(it.getId()) } ?: UserConfig.NO_REGION
    val region = JSONHelper.iterator(kiosk?.getRegions()).firstOrNull { it.getRegionId() == selectedRegion }
    return region?.optJSONObject("audio").validAudio()
        ?: kiosk?.optJSONObject("audio").validAudio()
        ?: getSettings().optJSONObject("audio").validAudio()
}

fun AppConfig.getPodcastModulesForSelectedKiosk(): List<PodcastModuleConfiguration> {
    val modules = getNavigation().getSelectedKiosk()?.optJSONArray("podcast_modules") ?: return emptyList()
    return JSONHelper.iterator(modules).map {
        PodcastModuleConfiguration(it.getAudioFileName(), it.getAudioDirectory(), it.optString("title").ifBlank { null })
    }
}
