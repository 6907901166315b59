/*
 * Turns a source id into an ISource, either a built-in one picked by number or one built by a
 * resolver. A string id starting with "@" is parsed as a number and sent to getSourceById. That
 * method caches each result in sourceCache under its decimal text and builds ids 1 to 8 directly.
 * Other strings, and numeric ids without a built-in, go to the registered resolvers in order, and
 * the first non-null result wins; when none matches, the shared notSupported exception is thrown
 * unchecked.
 */
package com.dalnovan;

import com.dalnovan.jiaston.AppQu;
import com.dalnovan.midu.AppMidu;
import com.dalnovan.mse.SpiderX;
import com.dalnovan.stone.AppStone;
import com.dalnovan.sushen.Sushen;
import com.dalnovan.wnr.Wanbook;
import com.dalnovan.xm.Misu;
import com.dalnovan.yousuu.Yousu;
import com.dalnovan.xmks.Xmao;

import io.legado.app.Yuedu;
import io.legado.app.data.entities.BookSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

public final class NSource {
    public static long timeout = 10L;
    public static final NSource INSTANCE = new NSource();
    /**
     * Keyed by the decimal id, e.g. "7". Only getSourceById fills it and nothing here removes
     * entries, so each id's source is built once.
     */
    public static final HashMap<String, ISource> sourceCache = new HashMap<String, ISource>();
    /**
     * Tried in list order by getSource. The SpiderX resolver from the static block sits first, and
     * resolvers appended later with add come after it.
     */
    public static final List<SourceResolver> resolvers = new ArrayList<SourceResolver>();

    static {
        // A rule source, given or stored under the url sid, is read by SpiderX.
        resolvers.add((sid, obj) -> {
            // A BookSource passed as obj wins even when sid is an http url; otherwise only a sid
            // starting with "http" triggers a lookup.
            BookSource bs = obj instanceof BookSource ? (BookSource) obj
                    : sid.startsWith("http") ? Yuedu.INSTANCE.getBookSourceByUrl(sid) : null;
            if (bs == null) return null;
            SpiderX spider = new SpiderX();
            spider.context(bs, 0);
            return spider;
        });
    }

    public static List<SourceResolver> getResolvers() {
        return resolvers;
    }

    public final long getTimeout() {
        return timeout;
    }

    /**
     * Bit value 2 in mask marks obj as omitted, so it becomes null; other bits and the last
     * argument are ignored.
     */
    public static ISource getSource$default(NSource nSource, String sid, Object obj, int mask, Object unused) {
        if ((mask & 2) != 0) {
            obj = null;
        }
        return nSource.getSource(sid, obj);
    }

    public final ISource getSource(String sid, Object obj) {
        ISource sourceById;
        // Once the startsWith check passes, the text after the first character must parse as a long,
        // else NumberFormatException escapes.
        if (StringsKt.startsWith(sid, "@", false) && (sourceById = getSourceById(Long.parseLong(sid.substring(1)), obj)) != null) {
            return sourceById;
        }
        // Reached for ids without "@" and for numeric ids from getSourceById; e.g. an http url
        // with obj null is looked up through Yuedu and, if found, becomes a new SpiderX.
        for (SourceResolver sourceResolver : getResolvers()) {
            ISource root = sourceResolver.createSource(sid, obj);
            if (root != null) {
                return root;
            }
        }
        throw NSource.<RuntimeException>sneakyThrow(Exception.instance.getNotSupported());
    }

    /** The one-argument form the Kotlin callers use, as NSource.getSourceById(id). */
    public static ISource getSourceById(long id) {
        return INSTANCE.getSourceById(id, null);
    }

    /** The one-argument form the Kotlin callers use, as NSource.getSource(sid). */
    public static ISource getSource(String sid) {
        return INSTANCE.getSource(sid, null);
    }

    public static ISource getSourceById$default(NSource nSource, long id, Object obj, int mask, Object unused) {
        if ((mask & 2) != 0) {
            obj = null;
        }
        return nSource.getSourceById(id, obj);
    }

    /**
     * Trace for id 42, obj null: the key "42" misses the cache, and getSource("42", null) gets no
     * resolver result (not http, no BookSource), so it throws and nothing is cached. With a
     * BookSource obj the SpiderX is cached, and later calls for 42 return it whatever obj is.
     */
    public final ISource getSourceById(long id, Object obj) {
        String sourceKey = String.valueOf(id);
        HashMap<String, ISource> hashMap = sourceCache;
        ISource source = hashMap.get(sourceKey);
        if (source == null) {
            // Ids 1 to 8 are built in; any other id goes to the resolvers.
            if (id == 1) {
                source = new AppStone();
            } else if (id == 2) {
                source = new AppQu();
            } else if (id == 3) {
                source = new AppMidu();
            } else if (id == 4) {
                source = new Yousu();
            } else if (id == 5) {
                source = new Xmao();
            } else if (id == 6) {
                source = new Wanbook();
            } else if (id == 7) {
                source = new Sushen();
            } else if (id == 8) {
                source = new Misu();
            } else {
                source = getSource(sourceKey, obj);
            }
            hashMap.put(sourceKey, source);
        }
        return source;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static interface SourceResolver {
        ISource createSource(String str, Object obj);
    }

    /**
     * notSupported, noData and paramsMissing hand back the same shared object on every call, while
     * invalidArgument creates a new exception each time.
     */
    public static final class Exception {
        public static final Exception instance = new Exception();
        public static final java.lang.Exception notSupported = new java.lang.Exception("Not support");
        public static final java.lang.Exception noMoreData = new java.lang.Exception("No more data");
        public static final java.lang.Exception noData = new java.lang.Exception("No data");
        public static final java.lang.Exception paramsMissing = new java.lang.Exception("Params miss");

        public static java.lang.Exception notSupported() {
            return notSupported;
        }

        public static java.lang.Exception invalidArgument() {
            return new java.lang.Exception("Invalid argument");
        }

        public final java.lang.Exception getNotSupported() {
            return notSupported;
        }

        public final java.lang.Exception getNoData() {
            return noData;
        }

        public final java.lang.Exception getParamsMissing() {
            return paramsMissing;
        }

        public static final class NeedRetryException extends java.lang.Exception {
        }
    }
}
