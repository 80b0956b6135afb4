// Replacement server (stand-in for the app's backend): the plain HTML pages the app's web container opens, and the placeholder images.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import stubserver.State.Book;
import stubserver.State.User;

/**
 * Pages under /page/: bookDetail?bookId=&source=, history, search?keyword=, signIn[?sign=1],
 * notice?id=, recharge. Links back into the app are breader://www.app.example/... (Router).
 */
final class Pages {
    private Pages() {
    }

    static final String APP = "breader://www.app.example";
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    static String detailLink(String bookId, String source) {
        return APP + "/bookstore/bookDetails?bookId=" + bookId + "&source=" + source;
    }

    static String readLink(String bookId, int chapterNum, String source) {
        return APP + "/bookview/bookread?bookId=" + bookId + "&chapterNum=" + chapterNum + "&source=" + source;
    }

    /** The page's HTML, or null for an unknown page. */
    static String page(State s, String name, Map<String, String> p, User u) throws Exception {
        StringBuilder b = new StringBuilder();
        switch (name) {
            case "bookDetail": {
                Book book = s.book(p.get("bookId"));
                String src = p.getOrDefault("source", "detail");
                if (book == null) return html("书籍不存在", "<p>书籍不存在</p>");
                b.append("<img src=\"").append(s.cover(book)).append("\" alt=\"封面\"><h1>").append(esc(book.bookName)).append("</h1><p>")
                        .append(esc(book.author)).append(" · ").append(book.isSerial ? "连载中" : "已完结").append(" · ").append(book.chapters.size())
                        .append("章</p><p>").append(esc(book.intro)).append("</p><p>").append(a(readLink(book.bookId, 1, src), "开始阅读")).append("</p><h2>目录</h2><ol>");
                for (int n = 1; n <= book.chapters.size(); n++) {
                    State.Chap c = book.chapters.get(n - 1);
                    b.append("<li>").append(a(readLink(book.bookId, n, src), c.name)).append(c.price == 0 ? " 免费" : " " + c.price + "书币").append("</li>");
                }
                b.append("</ol><h2>评论</h2><ul>");
                for (State.Comment c : s.comments) {
                    if (!c.bookId.equals(book.bookId)) continue;
                    b.append("<li>").append(esc(c.userId)).append("：").append(esc(c.content)).append("<ul>");
                    for (State.Comment r : c.replies) b.append("<li>").append(esc(r.userId)).append("：").append(esc(r.content)).append("</li>");
                    b.append("</ul></li>");
                }
                return html(book.bookName, b.append("</ul>").toString());
            }
            case "history": {
                List<String> ids = new ArrayList<>(u.history.keySet());
                if (ids.isEmpty()) b.append("<p>还没有阅读记录</p>");
                b.append("<ul>");
                for (int i = ids.size() - 1; i >= 0; i--) {
                    Book book = s.book(ids.get(i));
                    int n = u.history.get(ids.get(i)).chapterNum;
                    b.append("<li>").append(a(readLink(book.bookId, n, "history"), book.bookName)).append(" 读到 ").append(esc(book.chapters.get(n - 1).name)).append("</li>");
                }
                return html("阅读历史", b.append("</ul>").toString());
            }
            case "search": {
                String kw = p.getOrDefault("keyword", "").trim();
                b.append("<form action=\"/page/search\"><input name=\"keyword\" value=\"").append(esc(kw)).append("\"><button>搜索</button></form>");
                if (kw.isEmpty()) {
                    b.append("<h2>热门搜索</h2><ul>");
                    for (String w : s.catalog.hotSearches) b.append("<li>").append(a("/page/search?keyword=" + URLEncoder.encode(w, "UTF-8"), w)).append("</li>");
                    return html("搜索", b.append("</ul>").toString());
                }
                b.append("<ul>");
                int hits = 0;
                for (Book book : s.catalog.books) {
                    if (!book.bookName.contains(kw) && !book.author.contains(kw)) continue;
                    hits++;
                    b.append("<li>").append(a(detailLink(book.bookId, "search"), book.bookName)).append(" ").append(esc(book.author)).append("</li>");
                }
                return html("搜索：" + kw, b.append("</ul>").append(hits == 0 ? "<p>没有找到相关书籍</p>" : "").toString());
            }
            case "signIn": {
                boolean signed = s.today().equals(u.signInDay);
                if (!signed && "1".equals(p.get("sign")) && !u.id.isEmpty()) {
                    u.signInDay = s.today();
                    u.scrolls += s.catalog.signInScrolls;
                    b.append("<p>签到成功，获得").append(s.catalog.signInScrolls).append("书券</p>");
                } else if (signed) {
                    b.append("<p>今日已签到</p>");
                } else {
                    b.append("<p>").append(a("/page/signIn?sign=1", "立即签到")).append("</p>");
                }
                return html("每日签到", b.append("<p>书券：").append(u.scrolls).append("</p>").toString());
            }
            case "notice":
                for (State.Notice n : s.catalog.notices)
                    if (n.id.equals(p.get("id"))) return html(n.title, "<h1>" + esc(n.title) + "</h1><p>" + esc(n.content) + "</p>");
                return html("公告", "<p>公告不存在</p>");
            case "recharge": {
                b.append("<p>书币：").append(u.balance).append(" 书券：").append(u.scrolls).append("</p><h2>充值</h2><ul>");
                for (State.Goods g : s.catalog.goods) b.append("<li>").append(esc(g.title)).append(" ￥").append(g.price / 100).append("</li>");
                b.append("</ul><h2>包月</h2><ul>");
                for (State.Goods g : s.catalog.monthlyGoods) b.append("<li>").append(esc(g.title)).append(" ￥").append(g.price / 100).append(" ").append(esc(g.desc)).append("</li>");
                return html("充值中心", b.append("</ul><p>").append(a("breader://finish", "返回")).append("</p>").toString());
            }
            default:
                return null;
        }
    }

    static String notFound() { return html("404", "<p>页面不存在</p>"); }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String a(String href, String text) { return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>"; }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 48x64 PNG of one colour chosen by the name, so different images look different. */
    static byte[] png(String name) {
        return PNGS.computeIfAbsent(name, k -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(plain(k), "png", out);
                return out.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** An animated GIF: two such frames, the name's colour and another. */
    static byte[] gif(String name) {
        try {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(stream);
                writer.prepareWriteSequence(null);
                writer.writeToSequence(new IIOImage(plain(name), null, null), null);
                writer.writeToSequence(new IIOImage(plain(name + "2"), null, null), null);
                writer.endWriteSequence();
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BufferedImage plain(String name) {
        BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        return img;
    }
}
