package com.pelnovia.vintagecam.pcamera.gl.programs

import com.pelnovia.vintagecam.pcamera.R
import com.pelnovia.vintagecam.pcamera.gl.capture.video.gles.Texture2dProgram
import com.pelnovia.vintagecam.pcamera.utils.generate.FilterGenerate
import com.pelnovia.vintagecam.pcamera.utils.generate.StyleGenerate
import com.pelnovia.vintagecam.pcamera.utils.reader.RawReader
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Each program the app builds, read from its raw resources as its class joins them, compiles and
 * links with glslangValidator, and keeps live every uniform and attribute its class looks up, of
 * the type the class sets it with. Every filter goes with the Normal style, every style with the
 * Normal filter.
 */
@RunWith(RobolectricTestRunner::class)
class ShaderProgramsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private val filters = FilterGenerate.getListFilter(context).map { it.filterRes }
    private val styles = StyleGenerate.getListStyle(context).map { it.styleRes }
    private val pairs = filters.map { it to styles[0] } + styles.drop(1).map { filters[0] to it }

    private fun read(res: Int) = RawReader.readTextFileFromRes(context, res)

    /** The U_* and A_* names a program object looks up (its own and its base class's constants). */
    private fun names(program: Any) = generateSequence<Class<*>>(program.javaClass) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }
        .filter { it.name.matches(Regex("[UA]_[A-Z_]+")) }
        .map { it.isAccessible = true; it.get(program) as String }.toList()
        .also { assertTrue("names $it", it.size >= 6) }

    /**
     * glslang's type codes for the call each class sets a uniform with: glUniformMatrix4fv for
     * matrices, glUniform1i for samplers and int flags, glUniform1f for the rest.
     */
    private fun types(name: String) = when {
        name.startsWith("a_") -> null
        name.endsWith("Matrix") -> setOf("8b5c")
        name.startsWith("u_Texture") -> setOf("8b5e", "8d66")
        name in setOf("u_Smooth", "u_Style", "u_Export") -> setOf("1404")
        else -> setOf("1406")
    }

    private fun varyings(src: String) =
        Regex("""^\s*varying\s+(?:\w+p\s+)?(\w+\s+\w+)\s*;""", RegexOption.MULTILINE).findAll(src)
            .map { it.groupValues[1] }.toSet()

    private fun assertProgram(label: String, vertex: String, fragment: String, names: List<String>) {
        val v = File(tmp.root, "p.vert").apply { writeText(vertex) }
        val f = File(tmp.root, "p.frag").apply { writeText(fragment) }
        val process = ProcessBuilder("glslangValidator", "-l", "-q", v.path, f.path).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertTrue("$label:\n$out", process.waitFor() == 0 && "WARNING" !in out)
        // The linker lets through a varying the vertex shader never writes.
        assertTrue("$label: varyings ${varyings(fragment)}", varyings(vertex).containsAll(varyings(fragment)))
        val live = Regex("""^(\w+): offset .*?type (\w+)""", RegexOption.MULTILINE).findAll(out)
            .associate { it.groupValues[1] to it.groupValues[2] }
        for (name in names) {
            assertTrue("$label: $name not live", name in live)
            types(name)?.let { assertTrue("$label: $name has type ${live[name]}", live[name] in it) }
        }
    }

    private fun name(res: Int) = context.resources.getResourceEntryName(res)

    /** Every filter/style pair joined as the program class joins it: base + filter + style + main. */
    private fun assertPairs(family: String, vertex: Int, base: Int, main: Int, names: List<String>) {
        for ((filter, style) in pairs) {
            val fragment = RawReader.readFragment(context, base, filter, style, main)
            assertProgram("$family ${name(filter)} + ${name(style)}", read(vertex), fragment, names)
        }
    }

    @Test
    fun cameraPrograms() {
        for (main in listOf(R.raw.camera_fragment_main, R.raw.camera_fragment_main_front)) {
            val names = names(CameraProgram(context, R.raw.camera_vertex_shader, filters[0], styles[0], main))
            assertPairs("camera", R.raw.camera_vertex_shader, R.raw.camera_fragment_base, main, names)
        }
    }

    @Test
    fun imagePrograms() {
        val names = names(ImageProgram(context, R.raw.image_vertex_shader, filters[0], styles[0]))
        assertPairs("image", R.raw.image_vertex_shader, R.raw.image_fragment_base, R.raw.image_fragment_main, names)
    }

    @Test
    fun editorPrograms() {
        val names = names(EditImageProgram(context, R.raw.edit_image_vertex_shader, filters[0], styles[0]))
        assertPairs("editor", R.raw.edit_image_vertex_shader, R.raw.edit_image_fragment_base, R.raw.edit_image_fragment_main, names)
    }

    @Test
    fun recordingPrograms() {
        val names = names(Texture2dProgram(context, filters[0], 0))
        assertPairs("recording", R.raw.video_vertex_shader, R.raw.camera_fragment_base, R.raw.camera_fragment_main, names)
    }

    @Test
    fun stickerPrograms() {
        for (fragment in listOf(R.raw.sticker_sprite_fragment_shader, R.raw.sticker_sprite_capture_fragment_shader)) {
            val names = names(StickerSpriteProgram(context, R.raw.sticker_sprite_vertex_shader, fragment))
            assertProgram("sticker ${name(fragment)}", read(R.raw.sticker_sprite_vertex_shader), read(fragment), names)
        }
    }
}
