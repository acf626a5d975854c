package toeserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The local server's whole state, held in memory and empty at start. User names are matched
 * without regard to case and kept in the spelling given at sign-up. Every access happens under
 * the server's single lock.
 */
final class Store {

    /** The picture name of a user or group that has none; the app shows its own drawable then. */
    static final String DEFAULT_PIC = "default_profile_pic.png";

    static final long DAY = 24L * 60 * 60 * 1000;

    /** Friendship states, with the codes of the app's UsersRelation. */
    static final int PENDING = 1;
    static final int ACCEPTED = 2;
    static final int DECLINED = 3;
    static final int DELETED = 4;
    static final int BLOCKED = 5;

    private long seq;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final TreeMap<Long, Post> posts = new TreeMap<>();
    final TreeMap<Long, Network> networks = new TreeMap<>();
    final Map<String, Relation> relations = new HashMap<>();
    final TreeMap<Long, Notification> notifications = new TreeMap<>();
    final List<Review> userReviews = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();

    static final class User {
        long id;
        String name;
        String password;
        String email;
        String firstName = "";
        String lastName = "";
        String city = "";
        String state = "";
        String country = "";
        String phone = "";
        String gender = "";
        String birthday = "";
        String receiveUpdates = "";
        String about = "";
        String pic = DEFAULT_PIC;
        String created;
        long createdMillis;
        String ip = "";
        boolean moderator;
        boolean banned;
        long premiumUntil;
        /** 0 not requested, 1 requested, 2 granted. */
        int ambassador;
        String alias = "";
        int aliasChanges;
        int profileViews;
        String appVersion = "";
        String tags = "";
        String resetCode;
        final Set<String> banVotes = new LinkedHashSet<>();
        final Set<String> flaggedBy = new LinkedHashSet<>();
        final Set<String> dismissedSuggestions = new LinkedHashSet<>();
        final Set<String> announcedBadges = new LinkedHashSet<>();
        final Map<String, String> alerts = new HashMap<>();
        final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

        boolean isPremium() {
            return premiumUntil > System.currentTimeMillis();
        }
    }

    static final class Network {
        long id;
        String name;
        String description;
        String keywords;
        String image = DEFAULT_PIC;
        String owner;
        String created;
        boolean isPrivate;
        boolean helperMode;
        boolean premium;
        /** 0 when the premium state has no end date. */
        long premiumUntil;
        long boostUntil;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Review> reviews = new ArrayList<>();
        /** Per member (lower-case name): the group alert settings. */
        final Map<String, Map<String, String>> alerts = new HashMap<>();

        boolean isPremium() {
            return premium && (premiumUntil == 0 || premiumUntil > System.currentTimeMillis());
        }

        boolean isBoosted() {
            return boostUntil > System.currentTimeMillis();
        }
    }

    /** A user's place in a group: a member, a pending request or a blocked member. */
    static final class Member {
        long id;
        String name;
        String time;
        boolean admin;
        boolean owner;
        boolean blocked;
        boolean pending;
        boolean educatedWithHelper;
    }

    static final class Post {
        long id;
        String author;
        /** The group the post shows as its own: the first of networks. */
        long network;
        /** Every group the post is in; one from a group wall, all the author's from the news feed. */
        final Set<Long> networks = new LinkedHashSet<>();
        String text;
        String image;
        boolean onNewsFeed;
        boolean broadcast;
        /** 0 an ordinary post, 2 the post a boost puts into news feeds, 1 and 3 operators' ads. */
        int advertise;
        boolean deleted;
        String time;
        final Set<String> hugs = new LinkedHashSet<>();
        final Set<String> flags = new LinkedHashSet<>();
        /** Reporter to the report type the app sent. */
        final Map<String, String> reports = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id;
        String author;
        String text;
        String time;
    }

    /** One relation per pair of users; from is the user who sent the last request. */
    static final class Relation {
        long id;
        String from;
        String to;
        int status;
        String blocker;
    }

    static final class Notification {
        long id;
        String to;
        String from;
        int type;
        String objectId;
        Long network;
        String template;
        String time;
        boolean read;
        boolean opened;
    }

    /** A review of a user (target is the user name) or of a group (target is its id). */
    static final class Review {
        long id;
        String author;
        String target;
        String text;
        float rating;
        String time;
    }

    /** A purchase or subscription change as the app reported it; nothing is charged here. */
    static final class Purchase {
        String kind;
        String user;
        String network;
        String type;
        String fees;
        String token;
        String store;
        String time;
    }

    long nextId() {
        return ++seq;
    }

    static String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    User user(String name) {
        return users.get(key(name));
    }

    Relation relation(String a, String b) {
        return relations.get(pairKey(a, b));
    }

    static String pairKey(String a, String b) {
        String x = key(a);
        String y = key(b);
        return x.compareTo(y) < 0 ? x + "\n" + y : y + "\n" + x;
    }

    /**
     * The relation of other as seen by viewer, in the app's codes: 0 none, 1 other asked viewer,
     * -1 viewer asked other, 2 friends, 3 declined, 4 deleted, 5 other blocked viewer, -5 viewer
     * blocked other.
     */
    int status(String viewer, String other) {
        Relation r = relation(viewer, other);
        if (r == null) {
            return 0;
        }
        if (r.status == PENDING) {
            return r.from.equals(viewer) ? -PENDING : PENDING;
        }
        if (r.status == BLOCKED) {
            return r.blocker.equals(viewer) ? -BLOCKED : BLOCKED;
        }
        return r.status;
    }

    List<User> friends(String name) {
        List<User> result = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.name.equals(name) && status(name, u.name) == ACCEPTED) {
                result.add(u);
            }
        }
        return result;
    }

    static Member member(Network n, String name) {
        return n.members.get(key(name));
    }

    static boolean isMember(Network n, String name) {
        Member m = member(n, name);
        return m != null && !m.pending && !m.blocked;
    }

    static boolean isAdmin(Network n, String name) {
        Member m = member(n, name);
        return m != null && m.admin && !m.blocked;
    }

    static int memberCount(Network n) {
        int count = 0;
        for (Member m : n.members.values()) {
            if (!m.pending && !m.blocked) {
                count++;
            }
        }
        return count;
    }

    List<Network> networksOf(String name) {
        List<Network> result = new ArrayList<>();
        for (Network n : networks.values()) {
            if (isMember(n, name)) {
                result.add(n);
            }
        }
        return result;
    }

    List<Post> postsOf(String name) {
        List<Post> result = new ArrayList<>();
        for (Post p : posts.descendingMap().values()) {
            if (!p.deleted && p.author.equals(name) && p.advertise == 0) {
                result.add(p);
            }
        }
        return result;
    }

    List<Review> reviewsOf(String userName) {
        List<Review> result = new ArrayList<>();
        for (Review r : userReviews) {
            if (r.target.equals(userName)) {
                result.add(r);
            }
        }
        return result;
    }

    static double average(List<Review> reviews) {
        double sum = 0;
        for (Review r : reviews) {
            sum += r.rating;
        }
        return reviews.isEmpty() ? 0 : sum / reviews.size();
    }

    /**
     * The badges a user holds, worked out from the data. The thresholds are this server's own:
     * social from 3 groups, friendship from 5 friends, hugs from 10 hugs received, gratitude from
     * 3 reviews received, loyal after 30 days, helper as an admin of a group in helper mode.
     */
    Map<String, Boolean> badges(User u) {
        int hugs = 0;
        for (Post p : postsOf(u.name)) {
            hugs += p.hugs.size();
        }
        boolean helper = false;
        for (Network n : networksOf(u.name)) {
            helper |= n.helperMode && isAdmin(n, u.name);
        }
        Map<String, Boolean> badges = new LinkedHashMap<>();
        badges.put("Helper", helper);
        badges.put("Social", networksOf(u.name).size() >= 3);
        badges.put("Gratitude", reviewsOf(u.name).size() >= 3);
        badges.put("Friendship", friends(u.name).size() >= 5);
        badges.put("Hugs", hugs >= 10);
        badges.put("Loyal", System.currentTimeMillis() - u.createdMillis >= 30 * DAY);
        return badges;
    }

    /** A user setting that defaults to on: a user-wide alert, or a group alert when n is given. */
    static boolean alertOn(User u, Network n, String alertType) {
        Map<String, String> settings = n == null ? u.alerts : n.alerts.get(key(u.name));
        return settings == null || !"0".equals(settings.get(alertType));
    }

    static void setAlert(User u, Network n, String alertType, String value) {
        if (n == null) {
            u.alerts.put(alertType, value);
        } else {
            n.alerts.computeIfAbsent(key(u.name), k -> new HashMap<>()).put(alertType, value);
        }
    }
}
