/*
 * A FrameLayout that inflates a circle or rectangle layout picked from styled attributes, then
 * shows a drawable resource, a bitmap or an image fetched by URL through Coil in its inner
 * ImageView, with a progress bar that is hidden once an image is shown. Its coroutine provider and
 * logger come from the nearest Kodein container. layoutWithCache stores the entity and calls
 * loadImage, which cancels any earlier load before building a new Coil request. On success the
 * request's Target sets the drawable, then posts a Palette to postPaletteHandler. The direct
 * setters cancel loading first, and grayscale and border colour act on whichever inner view is
 * inflated.
 */
package com.branera.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import coil.Coil
import coil.request.LoadRequestBuilder
import coil.request.RequestDisposable
import coil.target.Target
import coil.transform.BlurTransformation
import com.branera.branera.R
import app.storage.scope.CoroutineContextProvider
import app.image.ImageSource
import app.playback.host.Recyclable
import app.logging.Logger as BraneRaLogger
import app.util.SnackbarHelper as ViewUtils
import com.branera.core.widget.CircleImageView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class AsyncWebLoadImageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
)
  : FrameLayout(context, attrs, defStyleAttr), KodeinAware, Recyclable {

  /**
   * Built lazily, so the parent container found through closestKodein is looked up on the first
   * injected access, not during construction.
   */
  override val kodein = Kodein.lazy {
    extend(parentKodein)
  }

  private val parentKodein: Kodein by closestKodein()
  private val coroutineContextProvider: CoroutineContextProvider by instance()
  private val logger: BraneRaLogger by instance()

  /**
   * Shown when there is no entity; values of 0 or below, such as the -1 read for a missing
   * attribute, show nothing, because showImageResource ignores them.
   */
  var defaultImage: Int = 0

  var imageLayoutType: ImageLayoutType = ImageLayoutType.CIRCLE
  /**
   * Read only when readAttributes inflates, so changing imageLayoutType afterwards does not swap
   * the layout.
   */
  private val layoutId: Int
    get() {
      return when (imageLayoutType) {
        ImageLayoutType.CIRCLE ->
          R.layout.content_async_image_load
        ImageLayoutType.RECTANGLE ->
          R.layout.content_async_image_load_rectangle
      }
    }

  /**
   * Compared by equality in layoutWithCache to skip reloading the same source.
   */
  private var currentEntity: ImageSource? = null

  private var job: Job? = null
  private var requestDisposable: RequestDisposable? = null

  /**
   * Both views are looked up on every access and are null before inflation or if the layout lacks
   * the id.
   */
  private val imageView: ImageView? get() =
    findViewById<ImageView>(R.id.content_async_image_load_image)
  private val progressBar: ProgressBar? get() =
    findViewById<ProgressBar>(R.id.content_async_image_load_loading)

  init {
    context.theme.obtainStyledAttributes(
      attrs,
      R.styleable.AsyncWebLoadImageView,
      defStyleAttr,
      0
    ).also {
      readAttributes(it)
    }
  }

  /** Reads the layout type, default image and scale type from the styled attributes. */
  protected fun readAttributes(attributes: TypedArray?) {
    // Unknown values fall back to CIRCLE: 2 gives RECTANGLE, while 3 gives CIRCLE.
    attributes?.getInt(
      R.styleable.AsyncWebLoadImageView_image_type,
      ImageLayoutType.CIRCLE.intValue
    )?.let {
      imageLayoutType =
        when (it) {
          ImageLayoutType.CIRCLE.intValue -> {
            ImageLayoutType.CIRCLE
          }
          ImageLayoutType.RECTANGLE.intValue -> {
            ImageLayoutType.RECTANGLE
          }
          else -> {
            ImageLayoutType.CIRCLE
          }
        }
    }

    // Must run after the type is chosen and before imageView is used below, which would otherwise
    // be null.
    inflate(context, layoutId, this)

    // The scale type string must be a ScaleType constant name such as CENTER_CROP, or valueOf
    // throws IllegalArgumentException; when it is absent, FIT_CENTER is used.
    attributes?.also {
      defaultImage =
          it.getResourceId(R.styleable.AsyncWebLoadImageView_image_src, -1)
      if (defaultImage > 0) {
        showImageResource(defaultImage, View.GONE)
      }

      (it.getString(R.styleable.AsyncWebLoadImageView_image_scaleType)
        ?: ImageView.ScaleType.FIT_CENTER.toString())
        .let { scaleType ->
          imageView?.scaleType = ImageView.ScaleType.valueOf(scaleType)
        }
    }

    // The array must not be read after this point.
    attributes?.recycle()

    setProgressBarColorRes(R.color.learning_center_green)
  }

  override fun recycle(isFinishing: Boolean) {
    releaseEntity(currentEntity)
  }

  protected fun releaseEntity(entity: ImageSource?) {
  }

  /**
   * Loads the image of the specified entity unless it is already shown.
   *
   * @param entity the entity
   * @param getPalette whether to blur the loaded image
   */
  fun layoutWithCache(
    entity: ImageSource?,
    getPalette: Boolean = false
  ) {
    // Null equals null, so a second null call does nothing, and a different getPalette value is
    // ignored for the same entity.
    if (entity == currentEntity) {
      return
    }

    currentEntity = entity
    loadImage(getPalette)
  }

  /** Only cancels the pending job; the URL is not loaded. */
  fun layoutWithouCatch(url: String?, getPalette: Boolean = false) {
    job?.cancel()
  }

  private fun loadImage(getPalette: Boolean) {
    cancelLoad()
    // With no entity, the progress bar is hidden and the default image is shown instead.
    if (currentEntity == null) {
      progressBar?.also { with(ViewUtils) { it.setVisibilityIfNeeded(View.GONE) } }
      showImageResource(defaultImage, View.GONE)
      return
    }

    // Null when the image view is missing, which leaves requestDisposable null as well.
    val disposable =
      imageView?.let { targetView ->
        val url = currentEntity?.imageUrlPath
        val loader = Coil.imageLoader(targetView.context)
        val request = LoadRequestBuilder(targetView.context).apply {
          data(url)
          // Coil keeps one target per request, so the object target set next replaces this one and
          // receives the result.
          target(targetView)
          crossfade(true)
          placeholder(R.drawable.icon_pinehead_normal)
          target(object : Target {
            override fun onSuccess(result: Drawable) {
              progressBar?.also { with(ViewUtils) { it.setVisibilityIfNeeded(View.GONE) } }
              imageView?.setImageDrawable(result)
              notifyPaletteReady()
            }

            override fun onStart(placeholder: Drawable?) {}

            override fun onError(error: Drawable?) {}
          })
          // getPalette only adds the blur; palette notification happens on every successful load
          // either way.
          imageView?.apply {
            if (context != null && getPalette) {
              transformations(
                BlurTransformation(context)
              )
            }
          }
        }

        loader.execute(request.build())
      }

    requestDisposable = disposable
  }

  private fun notifyPaletteReady() {
    // Posting runs the work after the drawable is set, and the handler is read when the post runs,
    // not when it was queued.
    post {
      postPaletteHandler?.also { handler ->
        handler.onPaletteReady(createPaletteFromDrawable(imageView?.drawable))
      }
    }
  }

  /**
   * Returns null for drawables that are not BitmapDrawable or when the HARDWARE copy fails.
   */
  private fun createPaletteFromDrawable(drawable: Drawable?): Palette? {
    return (drawable as? BitmapDrawable)?.let {
      // Bitmaps in any config but HARDWARE are redrawn into a 300x200 RGB_565 copy before palette
      // generation, while HARDWARE bitmaps are first copied into a software ARGB_8888 bitmap,
      // because their pixels cannot be read directly. Matching by name avoids referencing
      // Bitmap.Config.HARDWARE, which exists only from API 26.
      if (it.bitmap.config.name != "HARDWARE") {
        // toBitmap scales to exactly 300x200 whatever the source aspect ratio is, which keeps
        // palette work small.
        createPalette(
            it.toBitmap(
                300,
                200,
                Bitmap.Config.RGB_565
            )
        )
      } else {
        it.bitmap.copy(Bitmap.Config.ARGB_8888, false)?.let { copy -> createPalette(copy) }
      }
    }
  }

  private fun createPalette(bitmap: Bitmap): Palette {
    // Generates synchronously on the calling thread, which is the main thread here because of the
    // post.
    return Palette.from(bitmap).generate()
  }

  /** Cancels the pending job and disposes the running request, so neither replaces a newer image. */
  private fun cancelLoad() {
    job?.cancel()
    // Disposes only a request that is still active.
    requestDisposable?.also { if (!it.isDisposed) { it.dispose() } }
  }

  /**
   * A null bitmap still cancels loading but leaves the previous image in place.
   */
  fun setImageBitmap(bitmap: Bitmap?) {
    cancelLoad()
    showBitmap(bitmap, View.GONE)
  }

  fun setImageResource(@androidx.annotation.DrawableRes resId: Int) {
    cancelLoad()
    showImageResource(resId, View.GONE)
  }

  private fun showBitmap(bitmap: Bitmap?, progressBarVisibility: Int, color: Int? = null) {
    if (bitmap == null) {
      return
    }

    // Runs in the main scope, so the view updates after this call returns.
    coroutineContextProvider.mainScope().launch {
      progressBar?.also { with(ViewUtils) { it.setVisibilityIfNeeded(progressBarVisibility) } }
      color?.also { setBackgroundColor(it) }
      imageView?.setImageBitmap(bitmap)
    }
  }

  private fun showImageResource(@androidx.annotation.DrawableRes resId: Int,
    progressBarVisibility: Int
  ) {
    // Non-positive ids, including an unset defaultImage, are ignored.
    if (resId <= 0) {
      return
    }

    coroutineContextProvider.mainScope().launch {
      progressBar?.also { with(ViewUtils) { it.setVisibilityIfNeeded(progressBarVisibility) } }
      imageView?.setImageResource(resId)
    }
  }

  fun setProgressBarColorInt(@ColorInt colorInt: Int) {
    progressBar?.also {
      // Before Lollipop, the drawable is tinted through a DrawableCompat wrapper; later versions
      // use an SRC_IN colour filter, which keeps the drawable's alpha but replaces its colour.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        val wrappedDrawable = DrawableCompat.wrap(it.indeterminateDrawable)
        DrawableCompat.setTint(wrappedDrawable, colorInt)
        it.indeterminateDrawable = DrawableCompat.unwrap(wrappedDrawable)
      } else {
        it.indeterminateDrawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
      }
    }
  }

  fun setProgressBarColorRes(@ColorRes colorRes: Int) {
    setProgressBarColorInt(ContextCompat.getColor(context, colorRes))
  }

  /**
   * Called on the main thread after each successful URL load, with null when no palette can be
   * made.
   */
  var postPaletteHandler: PostPaletteHandler? = null

  interface PostPaletteHandler {
    fun onPaletteReady(palette: Palette?)
  }

  var grayScale: Boolean = false
    set(value) {
      // A saturation of 0 renders the image in gray; the filter is set on the current image view
      // only.
      when (value) {
        true -> {
          val matrix = ColorMatrix()
          matrix.setSaturation(0f)
          imageView?.colorFilter = ColorMatrixColorFilter(matrix)
        }
        false -> imageView?.colorFilter = null
      }

      field = value
    }

  /**
   * intValue must match the integers used by the image_type attribute.
   */
  enum class ImageLayoutType(val intValue: Int) {
    CIRCLE(1),
    RECTANGLE(2);
  }

  /**
   * Has no effect when the inflated image view is not a CircleImageView, such as in the rectangle
   * layout.
   */
  fun setCircularImageBorderColor(colorInt: Int) {
    (imageView as? CircleImageView)?.setBorderColor(colorInt)
  }

  companion object {
    const val TAG = "AsyncWebLoadImageView"
  }
}
