/*
 * Turns a loaded image's drawable into a bitmap and walks the transformations list by index. When
 * the index reaches the count, it returns a new LoadedImage with a BitmapDrawable and the
 * request's sampled, source and cacheKey. The fields pending, options, index, count, scope and
 * label keep the loop's state across a suspension. The resume branch restores those fields, checks
 * that the scope is still active and moves to the next index.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

class BitmapLoader(
    @JvmField val pipeline: ImagePipeline,
    @JvmField val request: LoadedImage,
    @JvmField val decodeOptions: DecodeOptions,
    @JvmField val transformations: List<*>,
    @JvmField val callback: ImageCallback,
    @JvmField val context: ImageContext,
    completion: Callback?
) : CoroutineBlock(2, completion), TwoArgFunction {
    /**
     * Assigned only just before label becomes 1, and read only on the resume branch.
     */
    lateinit var pending: List<*>
    lateinit var options: DecodeOptions
    @JvmField
    var index = 0
    @JvmField
    var count = 0
    @JvmField
    var label = 0
    @JvmField
    var scope: Any? = null

    override fun create(value: Any?, completion: Callback?): Callback {
        val callback = this.callback
        val context = this.context
        val loader = BitmapLoader(pipeline, request, decodeOptions, transformations, callback, context, completion)
        // The scope goes onto the new instance because invokeSuspend reads it from this field, not
        // from a parameter.
        loader.scope = value
        return loader
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as TaskScope?, p2 as Callback?) as BitmapLoader).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val state = this.label
        val request = this.request
        val count: Int
        val options: DecodeOptions
        val pending: List<*>
        val scope: TaskScope
        var bitmap: Bitmap
        val index: Int
        if (state != 0) {
            if (state != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            count = this.count
            val lastIndex = this.index
            options = this.options
            pending = this.pending
            scope = this.scope as TaskScope
            CommonUtils.throwOnFailure(result)
            bitmap = result as Bitmap
            // Checked on every resume so a cancelled scope stops before any further transformation
            // runs.
            ContextChecks.ensureActive(scope.getCoroutineContext())
            index = lastIndex + 1
        } else {
            CommonUtils.throwOnFailure(result)
            scope = this.scope as TaskScope
            val drawable = request.drawable
            options = decodeOptions
            if (drawable is BitmapDrawable) {
                bitmap = drawable.bitmap
                val config = bitmap.config
                // A bitmap with a null config is treated as ARGB_8888 for the support check.
                val resolvedConfig = config ?: Bitmap.Config.ARGB_8888
                // The existing bitmap is reused only when its config is in
                // SupportedConfigs.VALUES; otherwise it is redrawn with the decode options'
                // config, size, scaling and allowInexact, as every non-bitmap drawable is.
                if (!ArrayUtils.contains(SupportedConfigs.VALUES, resolvedConfig)) {
                    bitmap = CommonUtils.toBitmap(drawable, options.config, options.size, options.scaling, options.allowInexact)
                }
            } else {
                bitmap = CommonUtils.toBitmap(drawable, options.config, options.size, options.scaling, options.allowInexact)
            }
            pending = transformations
            count = pending.size
            index = 0
        }
        // With an empty transformations list, count is 0, so index 0 >= 0 and the converted bitmap
        // is returned immediately.
        if (index >= count) {
            val resources = context.context.resources
            val drawableResult = BitmapDrawable(resources, bitmap)
            val sampled = request.sampled
            val source = request.source
            val cacheKey = request.cacheKey
            // Only the drawable is replaced; sampled, source and cacheKey are carried over from
            // the original request.
            return LoadedImage(drawableResult, sampled, source, cacheKey)
        }
        if (pending[index] != null) {
            TransformErrors.unsupported()
            return null
        }
        val size = options.size
        // The loop state is saved before label moves to 1 so that a resume can restore it.
        this.scope = scope
        this.pending = pending
        this.options = options
        this.index = index
        this.count = count
        this.label = 1
        throw NullPointerException()
    }
}
