/*
 * Holds plain public fields that the caller fills in and the handlers read; nothing is checked,
 * and fields left unset stay null, or 0 for type.
 */
package com.lanrato.riversdk.core.social.model;

/**
 * What to share. Facebook reads type (1 link, 2 open graph), title, description, imageUrl and
 * contentUrl; Twitter reads text and imagePath.
 */
public class ShareContent {
    public int type;
    public String title;
    public String description;
    public String imageUrl;
    public String contentUrl;
    public String text;
    public String imagePath;
}
