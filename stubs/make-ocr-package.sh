#!/bin/bash
# Builds the cloud stand-in's OCR data package, files/tessdata_eng.zip (ImgPretreatment.CLOUD_FILE_NAME), holding
# tessdata/eng.traineddata taken from Debian's tesseract-ocr-eng. Not committed (a few MB): README and .ci/run run it.
set -e
cd "$(dirname "$0")"
data=$(dpkg -L tesseract-ocr-eng | grep '/tessdata/eng.traineddata$' | head -n 1)
mkdir -p cloud/files
python3 -c 'import sys, zipfile
with zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as z:
    z.write(sys.argv[1], "tessdata/eng.traineddata")' "$data" cloud/files/tessdata_eng.zip
