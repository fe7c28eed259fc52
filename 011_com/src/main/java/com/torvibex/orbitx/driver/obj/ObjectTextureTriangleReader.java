/*
 * Turns a Wavefront OBJ text file into a list of textured triangles in two passes that share state
 * through the instance fields. readLines1 resets the fields and parses every line into flat lists:
 * positions, texture coordinates, normals, per-corner index lists, face ranges and one material
 * key per face. read then loads each material library named by an mtllib line from a file beside
 * the OBJ file. readLines2 then resolves the indices into points, attaches materials and fans each
 * face into triangles. readLines2 needs readLines1 to have run first, and it drops most of the
 * parsed lists when it finishes.
 */
package com.torvibex.orbitx.driver.obj;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This is the reader of the Wavefront OBJ file format. Faces are split into textured triangles, materials are
 * taken from the referenced material libraries.
 */

public final class ObjectTextureTriangleReader {

    /**
     * Positions from "v" lines in file order; the stored face indices point into this list
     * zero-based.
     */
    private ArrayList<OPoint3D> vertices;
    /**
     * Texture coordinates from "vt" lines; only x and y are used when building points, with y
     * flipped.
     */
    private ArrayList<OPoint3D> textureVertices;
    /**
     * Normals from "vn" lines, used for corners whose normal index falls inside this list.
     */
    private ArrayList<OPoint3D> normals;
    /**
     * Points from "vp" lines, parsed the same way as texture coordinates and normals.
     */
    private ArrayList<OPoint3D> parameterVertices;
    /**
     * Per-corner indices: position k of vertexIndices, textureIndices and normalIndices describes
     * the same face corner. Positive OBJ indices are stored zero-based, and a corner without a
     * texture or normal field stores 0.
     */
    private ArrayList<Integer> vertexIndices;
    private ArrayList<Integer> textureIndices;
    private ArrayList<Integer> normalIndices;
    /**
     * Two entries per face: the index of its first corner in the corner lists and its corner
     * count. A triangle followed by a quad gives 0, 3, 3, 4, so face i reads entries 2i and 2i+1.
     */
    private ArrayList<Integer> faceRanges;
    /**
     * One entry per face: "library#material" when both an mtllib and a usemtl line came before the
     * face, otherwise null.
     */
    private ArrayList<String> faceMaterialKeys;
    /**
     * Smallest and largest corner count seen; both stay -1 until the first face, which is how
     * parseLine detects that face.
     */
    private int minFaceSize;
    private int maxFaceSize;


    /**
     * Distinct non-empty library names in the order of their first mtllib line; read loads each
     * one.
     */
    private ArrayList<String> materialLibraries;
    /**
     * Latest mtllib and usemtl values. Each applies to every following face until it is replaced,
     * independently of the other.
     */
    private String currentMaterialLibrary;
    private String currentMaterial;

    /**
     * Create a point from a string containing three space separated coordinates.
     */

    private static OPoint3D parsePoint(String point) {
        // Returns null for null or empty text and when there are fewer than three space-separated
        // parts, so a material without Ka, Kd or Ks gets a null color. Parts after the third are
        // ignored, and a part that is not a number throws NumberFormatException out of
        // loadMaterials.
        if (point == null)
            return null;
        else if (Strings.getLength(point) == 0)
            return null;
        else {
            String t;
            String array[] = Strings.split(t = Strings.trim(point), " ");
            if (array.length < 3) {
                return null;
            } else {
                double x = Double.parseDouble(array[0]);
                double y = Double.parseDouble(array[1]);
                double z = Double.parseDouble(array[2]);
                return new OPoint3D(x, y, z, false);
            }
        }
    }

    /**
     * Accepts a library name only when it stays below the OBJ file's folder. After backslashes
     * become slashes, a leading slash, any colon (as in a drive letter) or any ".." segment
     * rejects it. "sub/a.mtl" passes, while "../a.mtl" and "C:/a.mtl" do not.
     */
    private static boolean isRelativeInFolder(String name) {
        String path = name.replace('\\', '/');
        if (path.startsWith("/") || path.indexOf(':') >= 0)
            return false;
        for (String segment : path.split("/")) {
            if (segment.trim().equals(".."))
                return false;
        }
        return true;
    }

    private static TreeMap<String, TextureMaterial> loadMaterials(String file, String materialLibrary) throws Exception {
        // Returns null after a warning when the name is rejected or the file cannot be read, and
        // read then skips that library. Otherwise it returns the materials keyed by their newmtl
        // name.
        if (!isRelativeInFolder(materialLibrary)) {
            Message.printWarning("ObjectTextureTriangleReader", "Failed to read material library '" + materialLibrary + "'");
            return null;
        }
        // The library path is resolved relative to the OBJ file, as a sibling of it.
        file = FileSystem.getSiblingFile(file, materialLibrary);
        Message.print("ObjectTextureTriangleReader", "Loading material library '" + materialLibrary + "'");
        BufferedReader reader;
        if ((reader = FileSystem.readTextFileAsync(file).waitFor()) == null) {
            Message.printWarning("ObjectTextureTriangleReader", "Failed to read material library '" + file + "'");
            return null;
        } else {
            TreeMap<String, TextureMaterial> result = new TreeMap<String, TextureMaterial>();
            // Values of the material being collected. Ka, Kd, Ks and map_Kd keep the raw text
            // after their keyword, and a repeated keyword overwrites the earlier value.
            String t, name = null;
            String kd = null, ka = null, ks = null, file2 = null;
            boolean check;
            while (true) {
                t = reader.readLine();
                check = false;
                if (t == null)
                    check = true;
                else if (Strings.startsWith(t, "newmtl "))
                    check = true;
                // A material is committed only when the next newmtl line or the end of the file
                // arrives. This runs before the line itself is parsed, so the collected values are
                // stored under the old name before newmtl replaces it. For "newmtl a", "Kd 1 0 0",
                // "newmtl b", the third line first stores a with that Kd and then starts b.
                if (check) {
                    if (name != null)
                        if (Strings.getLength(name) > 0) {
                            OPoint3D p_Ka = parsePoint(ka);
                            OPoint3D p_Kd = parsePoint(kd);
                            OPoint3D p_Ks = parsePoint(ks);
                            String texture_asset = null;
                            if (file2 != null)
                                texture_asset = file2;
                            // A later material with the same name replaces the earlier one in the
                            // map.
                            result.put(name, new TextureMaterial(name, p_Ka, p_Kd, p_Ks, texture_asset));
                            Message.print("ObjectTextureTriangleReader", "Added material '" + name + "' file '" + file2 + "'");
                            name = null;
                            kd = null;
                            ka = null;
                            ks = null;
                            file2 = null;
                        }
                    // At the end of the file the last material has just been stored, so the map is
                    // complete.
                    if (t == null) {
                        reader.close();
                        return result;
                    }
                }
                // Other keyword lines are ignored. Each substring offset is the keyword length
                // including its trailing space, so "map_Kd tex.png" stores "tex.png".
                if (Strings.startsWith(t, "newmtl ")) {
                    name = Strings.substringFrom(t, 7);
                }
                if (Strings.startsWith(t, "Ka ")) {
                    ka = Strings.substringFrom(t, 3);
                }
                if (Strings.startsWith(t, "Kd ")) {
                    kd = Strings.substringFrom(t, 3);
                }
                if (Strings.startsWith(t, "Ks ")) {
                    ks = Strings.substringFrom(t, 3);
                }
                if (Strings.startsWith(t, "map_Kd ")) {
                    file2 = Strings.substringFrom(t, 7);
                }
            }
        }
    }

    /**
     * reads an .obj file and the material libraries it references.
     * The *.obj can contain vertices, vertex normals, normal indices, vertex parameters and texture coordinates.
     * The *.obj format is a free format like in the example below. Each group is optional.
     * <pre>
     * v 0.1 0.2 0.3
     * v 0.4 0.5 0.6
     * v 0.7 0.8 0.9
     * f 1 2 3
     * </pre>
     *
     * @param filename
     * @return the triangles of all faces.
     * @throws java.lang.Exception
     */
    public final ArrayList<TextureTriangle> read(String filename) throws Exception {
        // readLines1 closes this reader, since closeFile is passed as true.
        BufferedReader reader = FileSystem.readTextFileAsync(filename).waitFor();
        readLines1(filename, reader, true);
        ArrayList<String> libraries = materialLibraries;

        String file = filename;
        ObjectTextureTriangleReader objectTextureTriangleReader = this;
        // Maps each library name, exactly as written after mtllib, to its materials; this matches
        // the library part of the keys in faceMaterialKeys.
        TreeMap<String, TreeMap<String, TextureMaterial>> lib_list = new TreeMap<String, TreeMap<String, TextureMaterial>>();
        TreeMap<String, TextureMaterial> li;
        // A library that fails to load is left out of lib_list, so faces that name it get no
        // material.
        for (String library : libraries) {
            if ((li = loadMaterials(file, library)) != null) {
                lib_list.put(library, li);
            }
        }
        return readLines2(lib_list);
    }

    /**
     * reads the lines in an .obj file.
     * The *.obj can contain vertices, vertex normals, normal indices, vertex parameters and texture coordinates.
     * The *.obj format is a free format like in the example below. Each group is optional.
     * <pre>
     * v 0.1 0.2 0.3
     * v 0.4 0.5 0.6
     * v 0.7 0.8 0.9
     * f 1 2 3
     * </pre>
     * <p/>
     * The parsed data is kept until the triangulation takes place in the method readLines2.
     *
     * @param filename
     * @param reader
     * @param closeFile
     * @throws java.lang.Exception
     */

    public final void readLines1(String filename, BufferedReader reader, boolean closeFile) throws Exception {

        // Every list and the material state are recreated here, so one instance can read several
        // files in turn, provided each readLines1 is followed by its readLines2.
        vertices = new ArrayList<OPoint3D>(1024);
        textureVertices = new ArrayList<OPoint3D>(1024);
        normals = new ArrayList<OPoint3D>();
        parameterVertices = new ArrayList<OPoint3D>();
        vertexIndices = new ArrayList<Integer>(1024);
        textureIndices = new ArrayList<Integer>();
        normalIndices = new ArrayList<Integer>();
        faceRanges = new ArrayList<Integer>(1024);
        faceMaterialKeys = new ArrayList<String>(1024);
        minFaceSize = -1;
        maxFaceSize = -1;

        materialLibraries = new ArrayList<String>();
        currentMaterialLibrary = null;
        currentMaterial = null;

        Message.print("ObjectTextureTriangleReader", "Reading OBJ '" + filename + "'");

        String line;
        int line_count = 0;
        // Lines are numbered from 1 for the parse warnings, and progress is logged every 10000
        // lines.
        while ((line = reader.readLine()) != null) {
            line_count += 1;
            parseLine(line_count, line);
            if ((line_count % 10000) == 0) {
                Message.print("ObjectTextureTriangleReader", "Read " + line_count + " lines");
            }
        }
        if (closeFile) {
            reader.close();
        }
        Message.print("ObjectTextureTriangleReader", "Read " + line_count + " lines");

        //Output statistics
        int n = Numbers.divInt(faceRanges.size(), 2);
        Message.print("ObjectTextureTriangleReader", "Read " + vertices.size() + " vertices");
        Message.print("ObjectTextureTriangleReader", "Read " + textureVertices.size() + " texture vertices");
        Message.print("ObjectTextureTriangleReader", "Read " + normals.size() + " normals");
        Message.print("ObjectTextureTriangleReader", "Read " + parameterVertices.size() + " parameter vertices");
        Message.print("ObjectTextureTriangleReader", "Read " + n + " faces");
        Message.print("ObjectTextureTriangleReader", "The minimum face size is " + minFaceSize);
        Message.print("ObjectTextureTriangleReader", "The maximum face size is " + maxFaceSize);
    }

    /**
     * For each face, every corner becomes a TexturePoint, the face's material is looked up, and
     * the polygon is fanned into triangles. The parsed lists are cleared at the end, so a second
     * call needs a new readLines1 first.
     */
    public final ArrayList<TextureTriangle> readLines2(TreeMap<String, TreeMap<String, TextureMaterial>> lib_list) throws Exception {
        // The face count is half the length of faceRanges, since each face has two entries there.
        int n = Numbers.divInt(faceRanges.size(), 2);
        OPoint3D normal;
        OPoint3D texture;
        OPoint2D texture_l = null;

        ArrayList<TextureTriangle> result = new ArrayList<TextureTriangle>(n);
        ArrayList<TexturePoint> ar = new ArrayList<TexturePoint>();
        int vertex_i, normal_i, texture_i;
        int i, i0;
        OPoint3D vertex;

        int for_j, for_jo, for_jn;
        int material_set = 0;
        TreeMap<String, TextureMaterial> tx;
        TextureMaterial material;
        String for_s;
        String library;
        String material_name;
        for (i = 0; i < n; i += 1) {
            for_j = faceRanges.get(2 * i);
            for_jn = faceRanges.get((2 * i) + 1);
            // for_jo is one past the face's last corner: a quad starting at corner 3 covers
            // corners 3 to 6, and for_jo is 7.
            for_jo = for_jn + for_j;
            // ar is reused for every face and holds only the current face's corners.
            ar.clear();

            for (i0 = for_j; i0 < for_jo; i0 += 1) {
                vertex_i = vertexIndices.get(i0);
                // A positive OBJ index was already made zero-based while parsing. A negative one
                // was already counted back from the elements read before its face, so -1 after
                // 500 vertices gives 499. Only one that reached before the first element is still
                // negative here; it is counted back once more, from the end of the whole list, as
                // are the normal and texture indices below. An index past the end yields a null
                // position.
                if (vertex_i < 0) {
                    vertex_i = vertex_i + vertices.size();
                }
                if (vertex_i >= vertices.size()) {
                    vertex = null;
                } else {
                    vertex = vertices.get(vertex_i);
                }
                normal_i = normalIndices.get(i0);
                if (normal_i < 0) {
                    normal_i = normal_i + normals.size();
                }
                if (normal_i >= normals.size()) {
                    normal = null;
                } else {
                    normal = normals.get(normal_i);
                }
                // A corner without a usable normal points along the unit z axis.
                if (normal == null) {
                    normal = OPoint3D.UNIT_Z;
                }
                texture_i = textureIndices.get(i0);
                if (texture_i < 0) {
                    texture_i = texture_i + textureVertices.size();
                }
                if (texture_i >= textureVertices.size()) {
                    texture_l = null;
                } else {
                    texture = textureVertices.get(texture_i);
                    // The texture v coordinate is flipped, so 0.25 in the file becomes 0.75; the
                    // third texture component is dropped.
                    texture_l = new OPoint2D(texture.getX(), 1.0 - texture.getY(), true);
                }
                // Without a usable texture coordinate, the corner maps to OPoint2D.ZERO.
                if (texture_l == null)
                    texture_l = OPoint2D.ZERO;
                ar.add(new TexturePoint(vertex, normal, texture_l, 0));
            }
            material = null;
            // The key is split at its first '#': "lib.mtl#red" looks up library "lib.mtl" and then
            // material "red". A missing library or material leaves the face without one.
            for_s = faceMaterialKeys.get(i);
            if (for_s != null) {
                library = Strings.substring(for_s, 0, Strings.indexOf(for_s, "#"));
                material_name = Strings.substringFrom(for_s, Strings.indexOf(for_s, "#") + 1);
                tx = lib_list.get(library);
                if (tx != null) {
                    material = tx.get(material_name);
                }
            }

            addFanTriangles(ar, result, material);
            // material_set counts faces that got a material, not triangles.
            if (material != null)
                material_set += 1;
        }

        Message.print("ObjectTextureTriangleReader", "Created " + result.size() + " triangles, made "
                + material_set + " material links");

        //Release parsed data
        vertices = null;
        textureVertices = null;
        normals = null;
        parameterVertices = null;
        vertexIndices = null;
        textureIndices = null;
        normalIndices = null;
        faceRanges = null;

        return result;
    }

    /**
     * Splits the polygon into a fan of triangles around its first point. Triangles whose three positions do not
     * define a plane are skipped.
     *
     * @param vectors
     * @param triangles
     * @param mat
     */
    private static void addFanTriangles(ArrayList<TexturePoint> vectors, ArrayList<TextureTriangle> triangles, TextureMaterial mat) {
        TextureTriangle t;
        int i0;
        // A polygon of k corners gives k-2 fan triangles, and fewer than three corners give none
        // because the loop bound is zero or negative. A quad A B C D gives A B C and A C D.
        int a1 = vectors.size() - 2;

        TexturePoint va, vb, vc;
        OPoint3D p0, p1, p2;
        for (i0 = 0; i0 < a1; i0 += 1) {
            va = vectors.get(0);
            vb = vectors.get(i0 + 1);
            vc = vectors.get(i0 + 2);
            p0 = va.getPosition();
            p1 = vb.getPosition();
            p2 = vc.getPosition();
            // A triangle is added only when OPlane3D.check returns a non-null result. Each added
            // triangle carries the face's material, which may be null.
            if (OPlane3D.check(p0, p1, p2) != null) {
                // skip degenerate triangles
                t = new TextureTriangle(va, vb, vc);
                triangles.add(t.setMaterial(mat));
            }
        }
    }

    /**
     * Parses value from posFrom up to posTo as an int, where a posTo below zero means the end of
     * the string. A negative start or an empty range gives 0, which the face parser relies on for
     * absent fields. Text that is not an integer throws NumberFormatException up through read.
     */
    private static int parseIntRange(String value, int posFrom, int posTo) {
        if (posFrom < 0)
            return 0;
        if (posTo < 0) {
            posTo = Strings.getLength(value);
        }
        if (posTo <= posFrom)
            return 0;
        String z;
        z = value.substring(posFrom, posTo);
        return Integer.parseInt(z);
    }

    /**
     * Uses the same range rules as parseIntRange, but "nan" and "-nan" in any case give NaN, and
     * other unparseable text gives 0 instead of throwing. Float.parseFloat ignores surrounding
     * whitespace, so a range that starts on the space before a number still parses.
     */
    private static float parseFloatRange(String value, int posFrom, int posTo) {
        if (posFrom < 0)
            return 0;
        if (posTo < 0) {
            posTo = Strings.getLength(value);
        }
        if (posTo <= posFrom)
            return 0;
        String z;
        z = value.substring(posFrom, posTo);
        if (z.equalsIgnoreCase("nan"))
            return Float.NaN;
        if (z.equalsIgnoreCase("-nan"))
            return Float.NaN;
        try {
            return Float.parseFloat(z);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads up to three space-separated numbers after a two-letter keyword such as "vt" or "vn".
     * The first range starts on the space after the keyword, which the float parser tolerates.
     * Missing components are 0, so "vt 0.5" adds (0.5, 0, 0) and "vn 1 0 1" adds (1, 0, 1).
     */
    private static void parseVectorLine(String line, ArrayList<OPoint3D> vectors) {
        float x, y, z;
        int i1, i2;
        i1 = line.indexOf(" ", 3);
        x = parseFloatRange(line, 2, i1);
        y = 0;
        z = 0;
        if (i1 > 0) {
            i2 = line.indexOf(" ", i1 + 2);
            y = parseFloatRange(line, i1 + 1, i2);
            if (i2 > 0) {
                z = parseFloatRange(line, i2 + 1, -1);
            }
        }
        vectors.add(new OPoint3D(x, y, z, true));
    }

    /**
     * Returns the array itself when no entry is empty, otherwise a shorter copy without the empty
     * entries, in their original order. Faces use it so that empty tokens from the split never
     * become corners.
     */
    private static String[] removeEmptyStrings(String[] strings) {
        int n_valid = 0;
        int n = strings.length;
        int i;
        for (i = 0; i < n; i += 1) {
            if (Strings.getLength(strings[i]) > 0)
                n_valid += 1;
        }
        if (n_valid == n)
            return strings;

        String[] result = new String[n_valid];
        int i_new = 0;
        for (i = 0; i < n; i += 1) {
            if (Strings.getLength(strings[i]) > 0) {
                result[i_new] = strings[i];
                i_new += 1;
            }
        }
        return result;
    }

    /**
     * Parses a single line of an .obj file into the current data.
     *
     * @param index the line number
     * @param s     the line
     */
    private void parseLine(int index, String s) {
        // Blank lines and comment lines are skipped without a warning.
        if (Strings.getLength(s) == 0)
            return;
        if (Strings.startsWith(s, "#"))
            return;
        if (Strings.startsWith(s, "v ")) { //vertex point
            int i1, i2, i3;
            float x, y, z, w;
            x = y = z = w = 0;
            // Fields are located by the spaces between them: for "v 1 2 3" the ranges are "1", "2"
            // and "3". The stored point keeps x, y and z only.
            i1 = s.indexOf(" ", 3);
            x = parseFloatRange(s, 2, i1);
            i2 = s.indexOf(" ", i1 + 2);
            y = parseFloatRange(s, i1 + 1, i2);
            i3 = s.indexOf(" ", i2 + 2);
            z = parseFloatRange(s, i2 + 1, i3);
            if (i3 > 0) {
                w = parseFloatRange(s, i3 + 1, -1);
            }
            vertices.add(new OPoint3D(x, y, z, true));
        } else if (Strings.startsWith(s, "vt ")) { //vertex texture coordinates
            parseVectorLine(s, textureVertices);
        } else if (Strings.startsWith(s, "vn ")) { //normals
            parseVectorLine(s, normals);
        } else if (Strings.startsWith(s, "vp ")) { //vertex parameter
            parseVectorLine(s, parameterVertices);
        } else if (Strings.startsWith(s, "f ")) { //face
            // Each space-separated token after "f " is one corner, in the form v, v/t, v/t/n or
            // v//n.
            String z = s.substring(2);
            String[] q = removeEmptyStrings(Strings.split(z, " "));
            // ref is where this face's corners start in the corner lists and ref_size is its
            // corner count; both go into faceRanges after the loop.
            int ref = vertexIndices.size();
            int ref_size = q.length;
            int i;
            String line;
            int i1, i2;
            int vertex_index, normal_index, textur_index;
            for (i = 0; i < ref_size; i += 1) {
                line = q[i];
                vertex_index = 0;
                normal_index = 0;
                textur_index = 0;
                // For "5/2/7" the slashes are at 1 and 3, giving vertex 5, texture 2 and normal 7.
                // For "5//7" the texture range is empty and gives 0. For "5" both searches return
                // -1, and the vertex range runs to the end.
                i1 = line.indexOf("/");
                i2 = line.indexOf("/", i1 + 1);
                vertex_index = parseIntRange(line, 0, i1);
                if (i1 < 0) {
                    // A corner without a slash has a vertex index only.
                } else if (i2 < 0) {
                    textur_index = parseIntRange(line, i1 + 1, Strings.getLength(line));
                } else {
                    textur_index = parseIntRange(line, i1 + 1, i2);
                    normal_index = parseIntRange(line, i2 + 1, -1);
                }
                // OBJ indices start at 1, so positive ones are shifted to start at 0. Negative
                // ones count back from the elements read so far. An absent or empty field
                // parses as 0 and so refers to the first element of its list, or to the fallback
                // when the list is empty.
                if (vertex_index > 0)
                    vertex_index -= 1;
                else if (vertex_index < 0)
                    vertex_index += vertices.size();
                if (textur_index > 0)
                    textur_index -= 1;
                else if (textur_index < 0)
                    textur_index += textureVertices.size();
                if (normal_index > 0)
                    normal_index -= 1;
                else if (normal_index < 0)
                    normal_index += normals.size();
                vertexIndices.add(vertex_index);
                textureIndices.add(textur_index);
                normalIndices.add(normal_index);
            }
            faceRanges.add(ref);
            faceRanges.add(ref_size);
            String mat_key = null;
            // A key is made only when both a library and a material are set; readLines2 splits it
            // again at the '#'.
            if (currentMaterialLibrary != null) {
                if (currentMaterial != null) {
                    mat_key = currentMaterialLibrary + "#" + currentMaterial;
                }
            }
            faceMaterialKeys.add(mat_key);
            // The first face sets both bounds, because minFaceSize is -1 until then.
            if (minFaceSize >= 0) {
                minFaceSize = Numbers.minInt(minFaceSize, ref_size);
                maxFaceSize = Numbers.maxInt(maxFaceSize, ref_size);
            } else {
                minFaceSize = ref_size;
                maxFaceSize = ref_size;
            }
        } else if (Strings.startsWith(s, "mtllib ")) {
            // The whole rest of the line is one library name, spaces included. An empty name is
            // not queued for loading but still becomes the current library, so later faces get a
            // key with an empty library part, which finds no materials.
            String z = Strings.substringFrom(s, 7);
            if (Strings.getLength(z) > 0) {
                if (!materialLibraries.contains(z))
                    materialLibraries.add(z);
            }
            currentMaterialLibrary = z;
        } else if (Strings.startsWith(s, "usemtl ")) {
            // usemtl only sets the material name, and it keeps applying after a later mtllib line,
            // paired with the new library.
            String z = Strings.substringFrom(s, 7);
            currentMaterial = z;
        } else {
            // Any other line, such as an "o", "g" or "s" record, is only logged and does not stop
            // reading.
            Message.print("ObjectTextureTriangleReader", "Failed to parse line " + index + " : '" + s + "'");
        }
    }

}
