/*
 * Parses a Wavefront OBJ model from assets into flat per-corner position and texture coordinate
 * buffers, and draws it as groups of triangles, one group per run of faces sharing a material.
 * Load reads v, vt and vn lines into lookup lists, expands each f line into copied corner data,
 * and closes a Face whenever a non-face line follows new corners, so each Face holds consecutive
 * corner numbers. Draw composes the model matrix from the position, rotation and scale matrices,
 * sets the attribute arrays once, and lets each Face bind its textures through the shared
 * Materials before drawing. Load needs a current GL context, because an mtllib line loads
 * textures.
 */
package com.soltaza.GL.Models;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.soltaza.GL.Camera;
import com.soltaza.GL.GLDrawable;
import com.soltaza.GL.Model;
import com.soltaza.GL.Program;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Scanner;

public class WaveFrontObject extends GLDrawable implements Model{
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * Raw OBJ data in file order; an OBJ index n refers to element n-1 here.
     */
    protected ArrayList<Vertex> vertices = new ArrayList<Vertex>();
    protected ArrayList<TextureCoordinate> texCoords = new ArrayList<TextureCoordinate>();
    protected ArrayList<Normal> normals = new ArrayList<Normal>();

    protected Materials textures = new Materials();

    /**
     * Flattened data, one group per emitted corner: three position floats, two texture coordinate
     * floats and three normal floats. Corner number i uses entries 3i to 3i+2 of outputVertices.
     */
    protected ArrayList<Float> outputVertices = new ArrayList<Float>();
    protected ArrayList<Float> outputTexCoords = new ArrayList<Float>();
    protected ArrayList<Float> outputNormals = new ArrayList<Float>();
    protected ArrayList<Float> outputIndices = new ArrayList<Float>();

    protected ArrayList<Face> faces = new ArrayList<Face>();

    /**
     * RGBA value sent as u_Color on every draw; white by default.
     */
    float[] color = {1.0f, 1.0f, 1.0f, 1.0f};

    int mPositionHandle;
    int mTexCoordHandle;
    int mvpHandle;

    private String textureID = "";

    /**
     * currentIndice counts the corners emitted so far, and lastFaceCount is the first corner not
     * yet given to a Face; the corners in between belong to the run still being built.
     */
    private int currentIndice = 0;
    private int lastFaceCount = 0;
    private boolean creatingFace = false;

    /**
     * modelMatrix and the three transform matrices are inherited fields; each starts as identity,
     * so an untransformed model draws at its file coordinates.
     */
    public WaveFrontObject(){
        modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        positionMatrix = new float[16];
        Matrix.setIdentityM(positionMatrix, 0);

        rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);

        scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
    }

    public void ResetPosition(){
        Matrix.setIdentityM(positionMatrix, 0);
    }

    public void ResetRotation(){
        Matrix.setIdentityM(rotationMatrix, 0);
    }

    public void ResetScale(){
        Matrix.setIdentityM(scaleMatrix, 0);
    }

    /**
     * rotateM multiplies on the right, so rotations accumulate across calls; within one call a
     * vertex is turned about Y first, then X, then Z.
     */
    public void Rotate(float x, float y, float z){
        Matrix.rotateM(rotationMatrix, 0, z, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(rotationMatrix, 0, x, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(rotationMatrix, 0, y, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Translations and scales likewise accumulate until the matching Reset call.
     */
    public void Translate(float x, float y, float z){
        Matrix.translateM(positionMatrix, 0, x, y, z);
    }

    public void Scale(float x, float y, float z){
        Matrix.scaleM(scaleMatrix, 0, x, y, z);
    }

    private float[] toFloatArray(ArrayList<Float> list){
        float[] output = new float[list.size()];

        for(int i = 0; i < list.size(); i++)
            output[i] = list.get(i);

        return output;
    }

    public void SetMaterialTexture(Activity activity, String materialName, String textureName, boolean mipMapTexture, int offsetX, int offsetY, int fullWidth, int fullHeight){
        textures.UpdateTexture(activity, materialName, textureName, mipMapTexture, offsetX, offsetY, fullWidth, fullHeight);
    }

    @Override
    public void Load(Activity activity, String fileName, boolean mipMapTextures){
            try {
                // If the asset can't be opened, the exception is printed and both buffers stay
                // null. A malformed number in a v, vt, vn or f line throws NumberFormatException,
                // which is not caught here.
                Scanner inputScanner = new Scanner(activity.getAssets().open(fileName));

                while(inputScanner.hasNextLine()) {
                    String line = inputScanner.nextLine();

                    if(!line.isEmpty()) {
                        String temp = line.trim();
                        // Splitting on a single space means two spaces in a row give an empty
                        // field.
                        String[] parts = temp.split(" ");

                        // This check runs before the switch, so when a usemtl line ends a run of
                        // faces, the closed Face still gets the material those faces used.
                        // Example: faces emitting corners 0 to 5 followed by a usemtl line make a
                        // Face of size 6 with indices 0 to 5, and lastFaceCount becomes 6.
                        if(creatingFace){
                            if(!parts[0].equals("f") && currentIndice != lastFaceCount){
                                creatingFace = false;

                                Face tempFace = new Face(currentIndice - lastFaceCount, textureID);

                                for(int i = lastFaceCount; i < currentIndice; i++){
                                    tempFace.addIndice(i);
                                }

                                lastFaceCount = currentIndice;

                                faces.add(tempFace);
                            }
                        }

                        switch(parts[0]) {
                            // Textures are loaded as soon as the mtllib line is read, into the
                            // same Materials that Draw later uses.
                            case "mtllib":
                                //Material File
                                textures.handleMaterial(activity, parts[1], mipMapTextures);
                            break;
                            // Only remembered here; it takes effect when the current run of faces
                            // is closed.
                            case "usemtl":
                                //New Texture
                                textureID = parts[1];
                            break;
                            case "v":
                                //Vertices
                                handleVertices(parts);
                            break;
                            case "vn":
                                //Normals
                                handleNormals(parts);
                            break;
                            case "vt":
                                //Texture Coordinates
                                handleTexCoords(parts);
                            break;
                            case "f":
                                //Face
                                handleFaces(parts);
                            break;
                            case "s:":
                                if(parts[1].equals("off")){
                                    //no smoothing
                                } else {
                                    //smoothing
                                }
                            break;
                        }
                    }
                }

                inputScanner.close();

                // Closes the last run, since the file can end right after f lines with no other
                // line to trigger the check above.
                if(currentIndice != lastFaceCount) {
                    creatingFace = false;
                    Face tempFace = new Face(currentIndice - lastFaceCount, textureID);

                    for(int i = lastFaceCount; i < currentIndice; i++) {
                        tempFace.addIndice(i);
                    }

                    lastFaceCount = currentIndice;

                    faces.add(tempFace);
                }

                // GL reads vertex data from direct buffers in native byte order, 4 bytes per
                // float; each buffer is rewound after put so the attribute pointer starts at the
                // first value.
                ByteBuffer bb = ByteBuffer.allocateDirect(outputVertices.size() * 4);
                bb.order(ByteOrder.nativeOrder());
                vertexBuffer = bb.asFloatBuffer();

                vertexBuffer.put(toFloatArray(outputVertices));
                vertexBuffer.position(0);

                ByteBuffer tcb = ByteBuffer.allocateDirect(outputTexCoords.size() * 4);
                tcb.order(ByteOrder.nativeOrder());
                texCoordBuffer = tcb.asFloatBuffer();

                texCoordBuffer.put(toFloatArray(outputTexCoords));
                texCoordBuffer.position(0);
            } catch(IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void Draw(Program program, Camera camera){
        // Nothing is drawn before a successful Load, since both buffers are created only there.
        if(vertexBuffer != null && texCoordBuffer != null && color != null) {
            // The program is made current before its attribute and uniform locations are looked up
            // and set.
            program.Use();

            mPositionHandle = program.getAttribute("a_Position");
            mTexCoordHandle = program.getAttribute("a_TexCoord");

            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);

            mvpHandle = program.getUniform("u_mvp");

            // Positions take 3 floats and texture coordinates 2 floats per corner, tightly packed,
            // so corner i in both arrays is index i in every Face.
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

            int mColorHandle = program.getUniform("u_Color");

            GLES20.glUniform4fv(mColorHandle, 1, color, 0);

            float[] positionRotationMatrix = new float[16];
            // modelMatrix = position x rotation x scale, so a vertex is scaled first, then
            // rotated, then moved.
            Matrix.multiplyMM(positionRotationMatrix, 0, positionMatrix, 0, rotationMatrix, 0);
            Matrix.multiplyMM(modelMatrix, 0, positionRotationMatrix, 0, scaleMatrix, 0);

            // The camera receives the freshly composed model matrix before it sets u_mvp, so this
            // order must stay.
            camera.Draw(modelMatrix);
            camera.setMVPShaderUniform(mvpHandle);

            for(Face face: faces){
                face.Draw(program, textures);
            }

            // Leaves no texture bound on either unit and these arrays disabled, with unit 0
            // active, for the next drawable.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTexCoordHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    private void handleVertices(String[] parts){
        // Missing components stay 0 and any past the third are ignored: "v 1 2" gives (1, 2, 0).
        Vertex tempVertex = new Vertex(0.0f, 0.0f, 0.0f);

        for(int i = 1; i < parts.length; i++){
            if(i < 4) {
                switch(i) {
                    case 1:
                        tempVertex.x = Float.parseFloat(parts[i]);
                        break;
                    case 2:
                        tempVertex.y = Float.parseFloat(parts[i]);
                        break;
                    case 3:
                        tempVertex.z = Float.parseFloat(parts[i]);
                        break;
                }
            }
        }

        vertices.add(tempVertex);
    }

    private void handleTexCoords(String[] parts){
        // Only u and v are read; a third component is ignored and a missing one stays 0.
        TextureCoordinate tempTexCoord = new TextureCoordinate(0.0f, 0.0f);

        for(int i = 1; i < parts.length; i++){
            if(i < 3) {
                switch(i) {
                    case 1:
                        tempTexCoord.u = Float.parseFloat(parts[i]);
                        break;
                    case 2:
                        tempTexCoord.v = Float.parseFloat(parts[i]);
                        break;
                }
            }
        }

        texCoords.add(tempTexCoord);
    }

    private void handleNormals(String[] parts){
        // Up to three components are read and missing ones stay 0, as for vertices.
        Normal tempNormal = new Normal(0.0f, 0.0f, 0.0f);

        for(int i = 1; i < parts.length; i++){
            if(i < 4) {
                switch(i) {
                    case 1:
                        tempNormal.x = Float.parseFloat(parts[i]);
                        break;
                    case 2:
                        tempNormal.y = Float.parseFloat(parts[i]);
                        break;
                    case 3:
                        tempNormal.z = Float.parseFloat(parts[i]);
                        break;
                }
            }
        }

        normals.add(tempNormal);
    }

    /**
     * Each corner is "v/vt/vn". The position k of a field chooses the list, and an empty field, as
     * in "v//vn", is skipped. A polygon becomes a fan of triangles around its first corner.
     */
    private void handleFaces(String[] parts){
        // Marks a run as in progress so the next non-face line closes it into a Face.
        creatingFace = true;

        // More than three corners take the fan path. Example "f 1 2 3 4": j=1 emits corners 1, 2,
        // 3 and j=2 emits 1, 3, 4 (the i==j case picks parts[1]), so six corners are copied and
        // currentIndice rises by 6.
        if(parts.length - 1 > 3) {
            for(int j = 1; j + 2 < parts.length; j++) {
                for (int i = j; i < j + 3; i++) {
                    String[] indices = parts[i == j ? 1 : i].split("/");

                    for (int k = 0; k < indices.length; k++) {
                        if(!indices[k].isEmpty()) {
                            // Indices must be positive and 1-based; 0 or a negative index becomes
                            // a negative list index, and get throws.
                            int indice = Integer.valueOf(indices[k]);

                            indice--;

                            // The field's position picks the target list: "5/2/7" copies vertex 4,
                            // texture coordinate 1 and normal 6, counted from zero.
                            switch (k) {
                                case 0:
                                    outputVertices.add(vertices.get(indice).x);
                                    outputVertices.add(vertices.get(indice).y);
                                    outputVertices.add(vertices.get(indice).z);
                                    break;
                                case 1:
                                    outputTexCoords.add(texCoords.get(indice).u);
                                    outputTexCoords.add(texCoords.get(indice).v);
                                    break;
                                case 2:
                                    outputNormals.add(normals.get(indice).x);
                                    outputNormals.add(normals.get(indice).y);
                                    outputNormals.add(normals.get(indice).z);
                                    break;
                            }
                        }
                    }

                    // Counted once per corner, whatever fields the corner had.
                    currentIndice++;
                }
            }
        } else {
            // With three or fewer fields the corners are copied as given, one per field.
            for(int i = 1; i < parts.length; i++){
                String[] indices = parts[i].split("/");

                for(int j = 0; j < indices.length; j++){
                    if(!indices[j].isEmpty()) {
                        int indice = Integer.valueOf(indices[j]);

                        indice--;

                        switch (j) {
                            case 0:
                                outputVertices.add(vertices.get(indice).x);
                                outputVertices.add(vertices.get(indice).y);
                                outputVertices.add(vertices.get(indice).z);
                                break;
                            case 1:
                                outputTexCoords.add(texCoords.get(indice).u);
                                outputTexCoords.add(texCoords.get(indice).v);
                                break;
                            case 2:
                                outputNormals.add(normals.get(indice).x);
                                outputNormals.add(normals.get(indice).y);
                                outputNormals.add(normals.get(indice).z);
                                break;
                        }
                    }
                }

                currentIndice++;
            }
        }
    }

    @Override
    public void Dispose(){
        // Clears the parsed lists and faces and deletes the material textures, which again needs
        // the GL context.
        vertices.clear();
        texCoords.clear();
        normals.clear();

        // The buffers stay null when Load failed or never ran.
        if(vertexBuffer != null)
            vertexBuffer.clear();

        if(texCoordBuffer != null)
            texCoordBuffer.clear();

        faces.clear();

        textures.Dispose();
    }
}
