/*
 * Holds the mod id, which is also the logger's name and the namespace of the pipeline locations.
 */
package fr.zalralia;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's id and its logger. */
public class SkyAesthetics {
    public static final String MOD_ID = "sky_aesthetics";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);
}
