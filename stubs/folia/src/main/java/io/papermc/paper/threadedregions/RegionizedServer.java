// Stand-in for Folia's class of this name (not served here): its presence alone tells a plugin that it runs on Folia.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {
    }
}
