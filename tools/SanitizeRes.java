/*
 * Rewrites Android resource folders in place so an older resource compiler accepts them, in three
 * passes over the directories named on the command line. main first deletes API 30+ qualified
 * folders and writes placeholder values for anything only they defined. It then collects every
 * macro from all values files into the shared macros map. Finally it rewrites each values file
 * with fixValues and every other XML file with fixXmlFile and walk. The static sets and counters
 * are shared by all passes, so macro collection has to finish before any rewriting, and directory
 * order decides which attr definition survives.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Rewrites copies of AAR res/ folders (compiled for aapt2) so that Debian's aapt v1, linking
 * against the API 29 framework-res.apk, accepts them. Run with Java's single-file launcher:
 *
 *   java tools/SanitizeRes.java FRAMEWORK_PUBLIC_LIST RES_DIR...   (RES_DIRs in -S order)
 *
 * FRAMEWORK_PUBLIC_LIST: lines "type/name" of the framework's public resources.
 * What it does, in place:
 *  - deletes resource folders qualified -v30 and higher (they use API 30+ framework resources);
 *    resources defined only there get inert placeholders (grey color, 0dp...) so R fields exist;
 *  - <id name=x/> (aapt2 shorthand) -> <item type="id" name=x/>;
 *  - <macro> (aapt2 only): removed, every @macro/NAME reference replaced by its value;
 *  - an attr (enum/flag/format) defined by more than one library (old support lib + AndroidX):
 *    only the first definition in -S order is kept, later ones become plain references;
 *  - <attr name="android:x" format=..> inside declare-styleable: format/children dropped;
 *  - android: attrs that the API 29 framework lacks (e.g. android:lStar): in a declare-styleable
 *    they become a local stand-in attr "android_lStar" (same R.styleable field name, never set);
 *    style items and XML attributes naming them (or other unknown @android: resources) are removed;
 *  - <dimen>30%</dimen> (aapt2 only) -> <item type="dimen" format="fraction">;
 *  - @id/x references in layouts etc. -> @+id/x (aapt v1 rejects forward references);
 *  - inline <aapt:attr name="android:drawable"><vector/></aapt:attr> (aapt2 only): extracted
 *    into a file NAME__N.xml in the same folder and referenced as @TYPE/NAME__N.
 */
public class SanitizeRes {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String AAPT_NS = "http://schemas.android.com/aapt";
  /**
   * Anchored at the end of the folder name, so "values-night-v31" yields 31 while
   * "values-v31-night" does not match at all.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
  static final Pattern ANDROID_REF = Pattern.compile("[@?]android:(?:(\\w+)/)?([\\w.]+)");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

  /**
   * Entries of the form "type/name" taken line by line from the first argument; every framework
   * check is an exact lookup in this set.
   */
  static Set<String> framework = new HashSet<>();
  /**
   * Filled completely in pass 2 before any rewriting; a later macro with the same name overwrites
   * an earlier one.
   */
  static Map<String, String> macros = new HashMap<>();
  /**
   * Names whose defining attr has already been kept, shared across all directories, so the first
   * definer in argument order and sorted file order wins.
   */
  static Set<String> definedAttrs = new HashSet<>();
  static int removed = 0, rewritten = 0, extracted = 0;

  public static void main(String[] args) throws Exception {
    framework.addAll(Files.readAllLines(Paths.get(args[0])));
    List<Path> dirs = new ArrayList<>();
    for (int i = 1; i < args.length; i++) dirs.add(Paths.get(args[i]));
    // 1. folders for API >= 30; what only they define gets an inert placeholder, so that the
    //    library's R.txt symbols (e.g. material's m3_dynamic_* colors) still exist
    for (Path d : dirs) {
      Set<String> dropped = new TreeSet<>();
      try (Stream<Path> s = Files.list(d)) {
        for (Path sub : s.sorted().collect(Collectors.toList())) {
          Matcher m = API_QUALIFIER.matcher(sub.getFileName().toString());
          // For example, "values-v30" and "drawable-v31" are removed while "values-v29" is kept.
          if (m.find() && Integer.parseInt(m.group(1)) >= 30) {
            System.out.println("skipped folder (API >= 30): " + sub);
            // The defined names must be read before deleteTree removes the files.
            dropped.addAll(definedIn(sub));
            deleteTree(sub);
          }
        }
      }
      // Only names that no surviving folder defines get a placeholder, so a color defined in both
      // color-v31 and values is left alone.
      Set<String> kept = new HashSet<>();
      try (Stream<Path> s = Files.list(d)) {
        for (Path sub : s.collect(Collectors.toList())) kept.addAll(definedIn(sub));
      }
      dropped.removeAll(kept);
      if (!dropped.isEmpty()) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String r : dropped) {
          String type = r.substring(0, r.indexOf('/')), name = r.substring(r.indexOf('/') + 1);
          String value = PLACEHOLDERS.get(type);
          // Types without an entry, such as layout or style, get no placeholder, so their symbols
          // stay missing.
          if (value == null) { System.out.println("WARNING no placeholder for " + r); continue; }
          // For example, color/foo becomes <item type="color" name="foo">#ff808080</item>, and
          // dimen items also get format="dimension".
          x.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\"")
              .append(type.equals("dimen") ? " format=\"dimension\"" : "").append(">")
              .append(value).append("</item>\n");
        }
        Files.createDirectories(d.resolve("values"));
        Files.writeString(d.resolve("values/zz_api30_placeholders.xml"), x.append("</resources>\n").toString());
        System.out.println(dropped.size() + " placeholder resources for API >= 30 only ones in " + d);
      }
    }
    // 2. collect macros
    for (Path d : dirs) for (Path f : valuesFiles(d)) {
      Document doc = parse(f);
      // getElementsByTagName searches all descendants, not only direct children of resources.
      NodeList l = doc.getDocumentElement().getElementsByTagName("macro");
      for (int i = 0; i < l.getLength(); i++) {
        Element e = (Element) l.item(i);
        macros.put(e.getAttribute("name"), e.getTextContent().trim());
      }
    }
    // 3. rewrite
    for (Path d : dirs) {
      // In each directory, values files are fixed before other XML, which fixes the order in which
      // definedAttrs is claimed.
      for (Path f : valuesFiles(d)) fixValues(f);
      try (Stream<Path> s = Files.walk(d)) {
        // The file list is collected before any rewriting, so files that walk extracts later are
        // handled by its recursive fixXmlFile call rather than by this loop.
        for (Path f : s.filter(p -> p.toString().endsWith(".xml")
            && !p.getParent().getFileName().toString().startsWith("values")).sorted()
            .collect(Collectors.toList())) fixXmlFile(f);
      }
    }
    System.out.printf("SanitizeRes: %d dirs, %d items removed, %d rewritten, %d inline resources extracted%n",
        dirs.size(), removed, rewritten, extracted);
  }

  static final Map<String, String> PLACEHOLDERS = Map.of(
      "color", "#ff808080", "dimen", "0dp", "bool", "false", "integer", "0",
      "string", "", "drawable", "#00000000");

  /** "type/name" of the resources a res sub-folder (values-v31, color-v31, ...) defines */
  static Set<String> definedIn(Path sub) throws Exception {
    Set<String> out = new HashSet<>();
    String folder = sub.getFileName().toString();
    // The resource type is the folder prefix: "color-v31" gives color and "values-night-v31" gives
    // values.
    String type = folder.split("-")[0];
    try (Stream<Path> s = Files.list(sub)) {
      for (Path f : s.collect(Collectors.toList())) {
        String fn = f.getFileName().toString();
        // A file-based resource is named by its file name up to the first dot, so "ic_x.9.png" in
        // drawable yields drawable/ic_x.
        if (!type.equals("values")) { out.add(type + "/" + (fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn)); continue; }
        if (!fn.endsWith(".xml")) continue;
        for (Element e : elements(parse(f).getDocumentElement())) {
          // <item type="dimen" name="a"> yields dimen/a and <color name="b"> yields color/b;
          // attrs, styleables and macros are excluded.
          String t = e.getTagName().equals("item") ? e.getAttribute("type") : e.getTagName();
          if (!t.equals("declare-styleable") && !t.equals("attr") && !t.equals("macro"))
            out.add(t + "/" + e.getAttribute("name"));
        }
      }
    }
    return out;
  }

  /**
   * Sorted so the order of processing, and therefore which attr definition wins, is deterministic.
   */
  static List<Path> valuesFiles(Path d) throws IOException {
    try (Stream<Path> s = Files.walk(d)) {
      return s.filter(p -> p.toString().endsWith(".xml")
          && p.getParent().getFileName().toString().startsWith("values")).sorted()
          .collect(Collectors.toList());
    }
  }

  /**
   * Returns true when the text contains no framework reference, and false as soon as any
   * referenced framework name is missing from framework.
   */
  static boolean knownAndroidRef(String text) {
    Matcher m = ANDROID_REF.matcher(text);
    while (m.find()) {
      String type = m.group(1) == null ? "attr" : m.group(1);
      if (!framework.contains(type + "/" + m.group(2))) return false;
    }
    return true;
  }

  /**
   * Substitutes repeatedly until a pass changes nothing, so a macro whose value refers to another
   * macro is also expanded; an unknown name throws and aborts the run.
   */
  static String expandMacros(String s) {
    if (!s.contains("@macro/")) return s;
    String prev;
    do {
      prev = s;
      Matcher m = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = macros.get(m.group(1));
        if (v == null) throw new IllegalStateException("unknown macro " + m.group(1));
        m.appendReplacement(sb, Matcher.quoteReplacement(v));
      }
      m.appendTail(sb);
      s = sb.toString();
    } while (!s.equals(prev));
    // Counts one rewrite per call, however many references were replaced.
    rewritten++;
    return s;
  }

  /**
   * An attr with a format or any child element (enum or flag values) defines the attr; a bare
   * <attr name=".."/> only references it.
   */
  static boolean definesAttr(Element attr) {
    if (attr.hasAttribute("format")) return true;
    for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element) return true;
    return false;
  }

  static void stripAttrDefinition(Element attr) {
    attr.removeAttribute("format");
    while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
    rewritten++;
  }

  static void fixValues(Path f) throws Exception {
    Document doc = parse(f);
    Element root = doc.getDocumentElement();
    // The children are snapshotted, so removing or replacing nodes does not disturb the iteration.
    List<Element> children = elements(root);
    for (Element e : children) {
      String tag = e.getTagName();
      String name = e.getAttribute("name");
      switch (tag) {
        case "macro":
          // Inside the switch, continue moves on to the next child element.
          root.removeChild(e); removed++; continue;
        case "id": {
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", name);
          // Only the name and text carry over; any other attributes of <id> are dropped.
          item.setTextContent(e.getTextContent());
          root.replaceChild(item, e); rewritten++; continue;
        }
        case "dimen":
          // "30%" ends with %, but "30%p" does not, so the latter is left as a plain dimen.
          if (e.getTextContent().trim().endsWith("%")) {  // aapt2 allows fractions in <dimen>
            Element item = doc.createElement("item");
            item.setAttribute("type", "dimen");
            item.setAttribute("format", "fraction");
            item.setAttribute("name", name);
            item.setTextContent(e.getTextContent().trim());
            root.replaceChild(item, e); rewritten++;
          }
          continue;
        case "attr":
          if (definesAttr(e)) {
            // add returns false if any earlier file or styleable already defined this name, and
            // the later duplicate is then removed.
            if (!definedAttrs.add(name)) { root.removeChild(e); removed++; }
          }
          continue;
        case "declare-styleable":
          for (Element a : elements(e)) {
            if (!a.getTagName().equals("attr")) continue;
            String an = a.getAttribute("name");
            if (an.startsWith("android:")) {
              // substring(8) strips "android:", so android:lStar is looked up as attr/lStar.
              if (!framework.contains("attr/" + an.substring(8))) {
                // e.g. android:lStar (API 31): keep the R.styleable field name the library code
                // uses (ColorStateListItem_android_lStar) by pointing it at a local stand-in attr
                // "android_lStar" that no XML ever sets
                String standIn = "android_" + an.substring(8);
                stripAttrDefinition(a);
                a.setAttribute("name", standIn);
                if (definedAttrs.add(standIn)) {
                  Element def = doc.createElement("attr");
                  def.setAttribute("name", standIn);
                  def.setAttribute("format", "reference|string|integer|boolean|color|float|dimension|fraction");
                  root.appendChild(def);
                }
                System.out.println("stand-in attr " + standIn + " for " + an + " in " + f);
                continue;
              }
              // Framework attrs inside a styleable are references only, so any local format or
              // values are dropped.
              if (definesAttr(a)) stripAttrDefinition(a);
            } else if (definesAttr(a) && !definedAttrs.add(an)) {
              stripAttrDefinition(a);
            }
          }
          continue;
        case "style":
          for (Element item : elements(e)) {
            String in = item.getAttribute("name");
            if (in.startsWith("android:") && !framework.contains("attr/" + in.substring(8))) {
              System.out.println("removed style item " + in + " from " + name + " in " + f.getFileName());
              // A removed item needs no value checks, so the loop moves straight to the next item.
              e.removeChild(item); removed++; continue;
            }
            String v = item.getTextContent();
            if (v.contains("@macro/")) item.setTextContent(expandMacros(v));
            // Items whose value points at an unknown framework resource are removed too.
            if (!knownAndroidRef(item.getTextContent())) {
              System.out.println("removed style item " + in + "=" + item.getTextContent() + " from " + name);
              e.removeChild(item); removed++;
            }
          }
          // An unknown parent is only reported, and the style is kept unchanged.
          if (e.hasAttribute("parent") && !knownAndroidRef(e.getAttribute("parent")))
            System.out.println("WARNING unknown framework parent in " + f + ": " + name);
          continue;
        default:
          String v = e.getTextContent();
          // Only leaf elements are expanded, because setTextContent would replace any child
          // elements.
          if (v.contains("@macro/") && elements(e).isEmpty()) e.setTextContent(expandMacros(v));
          if (!knownAndroidRef(e.getTextContent()))
            System.out.println("WARNING unknown framework reference kept in " + f + ": " + tag + " " + name);
      }
    }
    // Values files are always rewritten, unlike fixXmlFile, which writes only when something
    // changed.
    write(doc, f);
  }

  static void fixXmlFile(Path f) throws Exception {
    Document doc = parse(f);
    // Single-element arrays let the recursive walk update the flag and the counter in place.
    boolean[] changed = {false};
    // "drawable-v24" gives drawable, which becomes the type in references to extracted files.
    String type = f.getParent().getFileName().toString().split("-")[0];
    String base = f.getFileName().toString().replaceFirst("\\.xml$", "");
    // The counter is shared by the whole file, so extracted files are numbered ic_foo__0,
    // ic_foo__1 and so on.
    int[] counter = {0};
    walk(doc.getDocumentElement(), doc, f, type, base, counter, changed);
    if (changed[0]) write(doc, f);
  }

  static void walk(Element el, Document doc, Path f, String type, String base, int[] counter,
                   boolean[] changed) throws Exception {
    NamedNodeMap attrs = el.getAttributes();
    // The attribute map is live, and iterating backwards means removing index i leaves indices 0
    // to i-1 untouched.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (ANDROID_NS.equals(a.getNamespaceURI())
          && !framework.contains("attr/" + a.getLocalName())) {
        System.out.println("removed attribute " + a.getName() + " in " + f.getParent().getFileName() + "/" + f.getFileName());
        el.removeAttributeNode(a); removed++; changed[0] = true; continue;
      }
      if (a.getValue().contains("@macro/")) { a.setValue(expandMacros(a.getValue())); changed[0] = true; }
      // Runs after macro expansion, so "@id/title", whether written or produced by a macro,
      // becomes "@+id/title".
      if (a.getValue().startsWith("@id/")) {  // aapt2 allows forward references to ids, aapt v1 wants @+id/
        a.setValue("@+" + a.getValue().substring(1)); rewritten++; changed[0] = true;
      }
      // The check uses the value after any rewriting above.
      if (!knownAndroidRef(a.getValue())) {
        System.out.println("removed attribute " + a.getName() + "=" + a.getValue() + " in " + f.getParent().getFileName() + "/" + f.getFileName());
        el.removeAttributeNode(a); removed++; changed[0] = true;
      }
    }
    for (Element c : elements(el)) {
      if (AAPT_NS.equals(c.getNamespaceURI()) && "attr".equals(c.getLocalName())) {
        // <aapt:attr name="android:drawable"><vector .../></aapt:attr>
        Element inline = elements(c).get(0);
        String newName = base + "__" + counter[0]++;
        Document nd = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        nd.setXmlStandalone(true);
        // importNode makes a deep copy owned by the new document; the original subtree is removed
        // from el below.
        Element imported = (Element) nd.importNode(inline, true);
        nd.appendChild(imported);
        // Namespace declarations lived on the source root, so the new file has to declare the
        // prefixes it uses.
        declareNamespaces(imported);
        Path target = f.getParent().resolve(newName + ".xml");
        String attrName = c.getAttribute("name");
        el.removeChild(c);
        // The qualified name keeps the android prefix, bound here to ANDROID_NS.
        if (attrName.startsWith("android:"))
          el.setAttributeNS(ANDROID_NS, attrName, "@" + type + "/" + newName);
        else
          el.setAttribute(attrName, "@" + type + "/" + newName);
        write(nd, target);
        // The new file's base name is, for example, ic_foo__0, so a nested inline resource inside
        // it becomes ic_foo__0__0.
        fixXmlFile(target);  // nested inline resources
        extracted++; changed[0] = true;
        // The aapt:attr subtree has already been removed, so it is not walked.
        continue;
      }
      walk(c, doc, f, type, base, counter, changed);
    }
  }

  /** make an extracted subtree self-contained: declare the namespaces it uses on its root */
  static void declareNamespaces(Element root) {
    Map<String, String> ns = new LinkedHashMap<>();
    collectNs(root, ns);
    for (Map.Entry<String, String> e : ns.entrySet())
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + e.getKey(), e.getValue());
  }

  static void collectNs(Element el, Map<String, String> ns) {
    // The LinkedHashMap keeps first-seen order, and a prefix seen again keeps its position.
    // Unprefixed elements, such as a default-namespace root, add nothing.
    if (el.getPrefix() != null) ns.put(el.getPrefix(), el.getNamespaceURI());
    NamedNodeMap attrs = el.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      // Attributes prefixed with xmlns are themselves declarations, so they are not collected as
      // uses.
      if (a.getPrefix() != null && !"xmlns".equals(a.getPrefix())) ns.put(a.getPrefix(), a.getNamespaceURI());
    }
    for (Element c : elements(el)) collectNs(c, ns);
  }

  static List<Element> elements(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element) l.add((Element) c);
    return l;
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness is required for getNamespaceURI and getLocalName in walk and collectNs
    // to return values.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  static void write(Document doc, Path f) throws Exception {
    // The identity transformer overwrites the file with the DOM as it is, in utf-8.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    try (OutputStream os = Files.newOutputStream(f)) {
      t.transform(new DOMSource(doc), new StreamResult(os));
    }
  }

  static void deleteTree(Path p) throws IOException {
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order lists children before their parents, so each directory is empty by the time
      // it is deleted.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
