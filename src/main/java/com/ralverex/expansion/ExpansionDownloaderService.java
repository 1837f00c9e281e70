package com.ralverex.expansion;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The game's expansion file downloader, declared in the manifest.
 */
public class ExpansionDownloaderService extends DownloaderService {
}
